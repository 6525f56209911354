/*
 * Stand-in for react-native-navigation's React Native host: holds the packages that the host
 * builds its native modules and view managers from, and the name of the JavaScript entry module.
 */
package com.reactnativenavigation.react;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

public class NavigationReactNativeHost {
  private final List<ReactPackage> packages = new ArrayList<>();

  public NavigationReactNativeHost(Application application, boolean isDebug,
                                   List<ReactPackage> additionalReactPackages) {
    if (additionalReactPackages != null) {
      packages.addAll(additionalReactPackages);
    }
  }

  public List<ReactPackage> getPackages() {
    return packages;
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }
}
