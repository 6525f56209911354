/*
 * Stand-in for React Native's plain Java array: a JavaScript array as Java values, filled by the
 * host from JavaScript or by the app for JavaScript.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  public void add(Object value) {
    values.add(value);
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public int getInt(int index) {
    return ((Number) values.get(index)).intValue();
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) values.get(index);
  }

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
