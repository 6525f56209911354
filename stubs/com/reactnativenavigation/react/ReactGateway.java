/* Stand-in for react-native-navigation's ReactGateway: the application's way to its React host. */
package com.reactnativenavigation.react;

import android.app.Application;

public class ReactGateway {
  private final NavigationReactNativeHost host;

  public ReactGateway(Application application, boolean isDebug, NavigationReactNativeHost host) {
    this.host = host;
  }

  public NavigationReactNativeHost getReactNativeHost() {
    return host;
  }
}
