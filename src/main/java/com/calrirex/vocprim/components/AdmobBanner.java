/*
 * React Native view manager that exposes a full-width AdMob banner under the JS name
 * AdmobBannerView. Each new view initializes MobileAds, sizes itself to the screen width in dp by
 * a fixed height, and starts loading an ad. Only the loaded callback reaches JS, as the bubbling
 * onAdLoaded event registered in getExportedCustomBubblingEventTypeConstants; the other ad
 * callbacks only write to the log.
 */
package com.calrirex.vocprim.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class AdmobBanner extends SimpleViewManager<AdView> {
  public static final String REACT_CLASS = "AdmobBannerView";

  public static final String ON_AD_LOADED = "onAdLoaded";

  public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
  public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

  /**
   * Banner height in dp, passed as the height of the AdSize.
   */
  private static final int AD_HEIGHT = 75;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public AdView createViewInstance(final ThemedReactContext reactContext) {
    // This runs for every banner view that is created, not once per app.
    MobileAds.initialize(reactContext, ADMOB_APP_ID);
    // AdSize takes dp, so the screen's pixel width is converted before it is used.
    int width = getScreenWidthInDp(reactContext);
    final AdView adView = new AdView(reactContext);
    AdSize adSize = new AdSize(width, AD_HEIGHT);
    adView.setAdSize(adSize);
    adView.setAdUnitId(AD_UNIT_ID);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        Log.d("Eltetra", "onAdLoaded");
        // The payload is an empty map, so JS only learns that an ad arrived. The event is
        // addressed to this view's React tag, taken from getId().
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(
            RCTEventEmitter.class).receiveEvent(adView.getId(), ON_AD_LOADED, event);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        Log.d("Eltetra", "onAdFailedToLoad");
      }

      @Override
      public void onAdOpened() {
        Log.d("Eltetra", "onAdOpened");
      }

      @Override
      public void onAdLeftApplication() {
        Log.d("Eltetra", "onAdLeftApplication");
      }

      @Override
      public void onAdClosed() {
        Log.d("Eltetra", "onAdClosed");
      }
    });
    return adView;
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // Maps the native event name to the bubbling handler name JS uses, both onAdLoaded, so the
    // event reaches an onAdLoaded prop on the component.
    return MapBuilder.builder()
        .put(
            ON_AD_LOADED,
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", ON_AD_LOADED)))
        .build();
  }

  /**
   * Uses the size of the default display in pixels, so the banner spans the screen width rather
   * than the width of its parent.
   */
  public static int getScreenWidthInDp(ThemedReactContext context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point outSize = new Point();
    display.getSize(outSize);
    return convertPixelsToDp(outSize.x, context);
  }

  public static int convertPixelsToDp(int px, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // densityDpi / 160 is the number of pixels per dp. For example, 1080 px at 420 dpi gives 1080
    // / 2.625 = 411.4, which the cast truncates to 411 dp.
    return (int) (px / (metrics.densityDpi / 160f));
  }
}
