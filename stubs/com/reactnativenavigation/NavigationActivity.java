/*
 * Stand-in for react-native-navigation's NavigationActivity: a plain activity that makes its
 * navigator, with a RootPresenter, when it is created. A back press ends in
 * invokeDefaultOnBackPressed, whose default is the activity's own back behaviour.
 */
package com.reactnativenavigation;

import android.app.Activity;
import android.os.Bundle;

import com.reactnativenavigation.viewcontrollers.navigator.Navigator;
import com.reactnativenavigation.viewcontrollers.navigator.RootPresenter;

public class NavigationActivity extends Activity {
  protected Navigator navigator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    navigator = new Navigator(this, new RootPresenter(this));
  }

  public Navigator getNavigator() {
    return navigator;
  }

  @Override
  public void onBackPressed() {
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
