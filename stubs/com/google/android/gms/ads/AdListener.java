/* Stand-in for AdMob's AdListener: what happens to a banner's ad; each callback may be left out. */
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdOpened() {
  }

  public void onAdLeftApplication() {
  }

  public void onAdClosed() {
  }
}
