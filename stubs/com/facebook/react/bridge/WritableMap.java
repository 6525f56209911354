/* Stand-in for React Native's WritableMap: an object that native code sends to JavaScript. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putInt(String name, int value);

  void putDouble(String name, double value);
}
