/*
 * Stand-in for React Native's ThemedReactContext: the context that views are made in, the
 * activity's, sharing the lifecycle and JavaScript of the app's ReactApplicationContext.
 */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
  private final ReactApplicationContext reactApplicationContext;

  public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
    super(base);
    this.reactApplicationContext = reactApplicationContext;
  }

  @Override
  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    return reactApplicationContext.getJSModule(moduleInterface);
  }
}
