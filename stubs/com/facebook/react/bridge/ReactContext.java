/*
 * Stand-in for React Native's ReactContext: the app context that native modules share. The host
 * passes the activity's lifecycle through it and installs the JavaScript side that receives the
 * calls made on JavaScript modules.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  /** The JavaScript side: receives each call made on a JavaScript module. */
  public interface JavaScript {
    void call(String module, String method, Object[] args);
  }

  private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
  private Activity currentActivity;
  private JavaScript javaScript;

  public ReactContext(Context base) {
    super(base);
  }

  public void setJavaScript(JavaScript javaScript) {
    this.javaScript = javaScript;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
        new Class<?>[] {moduleInterface},
        (proxy, method, args) -> {
          javaScript.call(moduleInterface.getSimpleName(), method.getName(), args);
          return null;
        }));
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleEventListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostDestroy();
    }
    currentActivity = null;
  }
}
