/*
 * Stand-in for react-native-navigation's NavigationApplication: the application that builds the
 * React gateway, with the app's packages, when it is created.
 */
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.reactnativenavigation.react.ReactGateway;

import java.util.List;

public abstract class NavigationApplication extends Application {
  private ReactGateway reactGateway;

  @Override
  public void onCreate() {
    super.onCreate();
    reactGateway = createReactGateway();
  }

  public ReactGateway getReactGateway() {
    return reactGateway;
  }

  protected abstract ReactGateway createReactGateway();

  public abstract boolean isDebug();

  public abstract List<ReactPackage> createAdditionalReactPackages();
}
