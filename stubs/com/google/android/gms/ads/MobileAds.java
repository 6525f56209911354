/* Stand-in for AdMob's MobileAds, an ad service not served here: initialising it needs nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
  public static void initialize(Context context, String applicationId) {
  }
}
