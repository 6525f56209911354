/* Stand-in for React Native's WritableArray: an array that native code sends to JavaScript. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushString(String value);
}
