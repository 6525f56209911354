/*
 * Stand-in for React Native's ViewManager: makes the native views of one JavaScript component.
 * The host's UI manager creates each view with its tag, which the view keeps as its id.
 */
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  /** The bubbling events that the views send, with their JavaScript handler names; none here. */
  public Map getExportedCustomBubblingEventTypeConstants() {
    return null;
  }
}
