/*
 * Starts the app in a host for each test and checks, through the events the host records, what the
 * first screen shows, which modules and view manager React can reach by name, how wide the banner
 * asks to be, and when a navigation root reports success.
 */
package com.calrirex.vocprim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.calrirex.vocprim.components.AdmobBanner;

import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.junit.Test;

import java.util.Map;

/** The app's start, its modules and view manager as JS finds them, and the navigation root. */
public class AppTest extends HostTest {
  @Test
  public void startShowsSplashAndBackSendsTaskToBack() {
    // The first recorded event is the launch layout with the splash drawable as its background.
    assertEquals("screen LinearLayout background com.calrirex.vocprim:drawable/launch_screen",
        host.events.get(0));
    assertTrue(host.activity.getBaseContext() instanceof ViewPumpContextWrapper);
    assertTrue(ViewPump.get().interceptors().get(0) instanceof CalligraphyInterceptor);

    // After a back press the activity stays alive: it neither finishes nor is destroyed.
    host.run("back");
    assertFalse(host.activity.isFinishing());
    assertFalse(host.activity.isDestroyed());
  }

  @Test
  public void modulesAreFoundByNameWithTheirConstants() {
    // The exact strings pin both the names and their order.
    assertEquals("[Eltetra, PitchDetector, NativeHelper, RNI18n]", host.modules.keySet().toString());
    assertEquals("[AdmobBannerView]", host.viewManagers.keySet().toString());
    Map<String, Object> eltetra = ((com.facebook.react.bridge.ReactContextBaseJavaModule)
        host.modules.get("Eltetra")).getConstants();
    assertEquals("DESC_THEN_ASC", eltetra.get("DESC_THEN_ASC"));
    // These are the repeat mode numbers 1 and 2 that ExerciseTest passes to setRepeatMode.
    assertEquals(1, eltetra.get("loopPhrase"));
    assertEquals(2, eltetra.get("loopExercise"));
    assertTrue(since(0, "module PitchDetector").get(0).contains("onNoteListened=onNoteListened"));
    assertEquals("module RNI18n {languages=[en-US]}", since(0, "module RNI18n").get(0));
  }

  @Test
  public void bannerSpansTheScreenInDpAndReportsItsAd() {
    DisplayMetrics metrics = host.activity.getResources().getDisplayMetrics();
    // Pixels over the density scale, truncated: 1080 pixels at 480 dpi give 1080 / 3 = 360 dp.
    int widthInDp = (int) (metrics.widthPixels / (metrics.densityDpi / 160f));
    runUntil("viewEvent", "view AdmobBannerView");
    // The banner reports the screen width in dp with a height of 75.
    assertEquals("view 1 AdmobBannerView " + widthInDp + "x75_as", since(0, "view ").get(0));
    assertEquals("viewEvent 1 onAdLoaded {}", since(0, "viewEvent").get(0));
    assertEquals("{onAdLoaded={phasedRegistrationNames={bubbled=onAdLoaded}}}",
        new AdmobBanner().getExportedCustomBubblingEventTypeConstants().toString());
  }

  @Test
  public void rootWaitingForRenderStaysHiddenUntilItAppears() {
    // A root that waits for render is added at alpha 0 and gives no setRoot result yet; once
    // success arrives its first child is fully opaque.
    host.run("Navigation.setRoot({\"id\":\"home\",\"waitForRender\":true})");
    assertEquals("root home alpha 0.0", since(0, "root").get(0));
    assertTrue(since(0, "setRoot").isEmpty());
    runUntil("setRoot success home");
    ViewGroup rootLayout = (ViewGroup) ((ViewGroup) host.activity.findViewById(android.R.id.content))
        .getChildAt(0);
    assertEquals(1f, rootLayout.getChildAt(0).getAlpha(), 0);
  }

  @Test
  public void rootWithoutWaitingSucceedsAtOnceOrAfterItsAnimation() {
    host.run("Navigation.setRoot({\"id\":\"plain\"})");
    assertEquals("setRoot success plain", since(0, "setRoot").get(0));

    // Events before this index belong to the first root, so only the faded root's results are
    // searched.
    int from = host.events.size();
    // With a 300 ms duration success is not immediate but comes after the animation.
    host.run("Navigation.setRoot({\"id\":\"faded\",\"duration\":300})");
    assertTrue(since(from, "setRoot").isEmpty());
    runUntil("setRoot success faded");
  }
}
