/* Stand-in for React Native's ReadableMap: a JavaScript object handed to native code. */
package com.facebook.react.bridge;

public interface ReadableMap {
  ReadableType getType(String name);

  int getInt(String name);

  double getDouble(String name);

  String getString(String name);

  ReadableArray getArray(String name);
}
