/*
 * React-native-navigation activity that shows a plain layout with the launch-screen drawable as
 * its background. It installs a ViewPump with a Calligraphy interceptor that reads the fontPath
 * attribute, and wraps its base context with ViewPumpContextWrapper. A back press sends the whole
 * task to the background instead of finishing the activity.
 */
package com.calrirex.vocprim;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.reactnativenavigation.NavigationActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends NavigationActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = createSplashLayout();
    setContentView(layout);
    ViewPump.init(ViewPump.builder()
        .addInterceptor(new CalligraphyInterceptor(
            new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build()))
        .build());
  }

  public LinearLayout createSplashLayout() {
    LinearLayout linearLayout = new LinearLayout(this);
    // The drawable is loaded through the application context, while the view itself is bound to
    // this activity.
    linearLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.launch_screen));
    return linearLayout;
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // Passing true lets the task move even when this activity is not its root. The activity is
    // kept alive, so returning to the app shows it again.
    moveTaskToBack(true);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The base context is wrapped here, before onCreate runs, so ViewPump can take part in this
    // activity's view inflation.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }
}
