/*
 * Stand-in for react-native-navigation's Navigator: gives the RootPresenter its root container
 * and sets the root that JavaScript asks for; the container becomes the activity's content then.
 */
package com.reactnativenavigation.viewcontrollers.navigator;

import android.app.Activity;
import android.widget.FrameLayout;

import com.reactnativenavigation.parse.Options;
import com.reactnativenavigation.utils.CommandListener;
import com.reactnativenavigation.viewcontrollers.ViewController;

public class Navigator {
  private final Activity activity;
  private final FrameLayout rootLayout;
  private final RootPresenter rootPresenter;

  public Navigator(Activity activity, RootPresenter rootPresenter) {
    this.activity = activity;
    this.rootPresenter = rootPresenter;
    rootLayout = new FrameLayout(activity);
    rootPresenter.setRootContainer(rootLayout);
  }

  public void setRoot(ViewController viewController, CommandListener commandListener) {
    if (rootLayout.getParent() == null) {
      activity.setContentView(rootLayout);
    }
    rootLayout.removeAllViews();
    rootPresenter.setRoot(viewController, new Options(), commandListener);
  }
}
