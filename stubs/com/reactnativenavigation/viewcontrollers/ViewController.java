/*
 * Stand-in for react-native-navigation's ViewController: a screen with its view, id and options.
 * The host signals onViewAppeared once the view has been drawn; the appeared listener runs then.
 */
package com.reactnativenavigation.viewcontrollers;

import android.view.View;

import com.reactnativenavigation.parse.Options;

public class ViewController {
  private final String id;
  private final View view;
  private final Options options;
  private Runnable onAppearedListener;

  public ViewController(String id, View view, Options options) {
    this.id = id;
    this.view = view;
    this.options = options;
  }

  public String getId() {
    return id;
  }

  public View getView() {
    return view;
  }

  /** The screen's own options; the navigator's defaults set none here. */
  public Options resolveCurrentOptions(Options defaultOptions) {
    return options;
  }

  /** A React view that waits for render shows nothing until it is drawn; this view draws at once. */
  public void setWaitForRender(Options.Bool waitForRender) {
  }

  public void setOnAppearedListener(Runnable onAppearedListener) {
    this.onAppearedListener = onAppearedListener;
  }

  public void onViewAppeared() {
    if (onAppearedListener != null) {
      onAppearedListener.run();
      onAppearedListener = null;
    }
  }
}
