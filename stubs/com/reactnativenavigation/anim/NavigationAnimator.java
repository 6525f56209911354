/*
 * Stand-in for react-native-navigation's NavigationAnimator: runs the setRoot animation, a fade
 * in over the option's duration, and calls the end action when it ends.
 */
package com.reactnativenavigation.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.reactnativenavigation.parse.Options;
import com.reactnativenavigation.views.element.ElementTransitionManager;

public class NavigationAnimator {
  public NavigationAnimator(Context context, ElementTransitionManager transitionManager) {
  }

  public void setRoot(View root, Options.AnimationOptions options, Runnable onAnimationEnd) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(root, View.ALPHA, 0, 1);
    animator.setDuration(options.duration);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        onAnimationEnd.run();
      }
    });
    animator.start();
  }
}
