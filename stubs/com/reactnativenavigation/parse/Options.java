/*
 * Stand-in for react-native-navigation's Options: of a screen's options, the setRoot animation
 * options that JavaScript may give (waitForRender, and an animation's duration).
 */
package com.reactnativenavigation.parse;

public class Options {
  public final Animations animations = new Animations();

  public static class Animations {
    public final AnimationOptions setRoot = new AnimationOptions();
  }

  public static class AnimationOptions {
    public Bool waitForRender = new Bool(null);
    /** In milliseconds; none when 0. */
    public long duration;

    public boolean hasAnimation() {
      return duration > 0;
    }
  }

  /** A boolean option that JavaScript may leave unset. */
  public static class Bool {
    private final Boolean value;

    public Bool(Boolean value) {
      this.value = value;
    }

    public boolean isTrue() {
      return Boolean.TRUE.equals(value);
    }
  }
}
