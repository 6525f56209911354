/*
 * Stand-in for React Native's plain Java map: a JavaScript object as Java values (Boolean, Number,
 * String, JavaOnlyMap, JavaOnlyArray or null). The host fills it from JavaScript; the app fills it
 * for events.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public void put(String name, Object value) {
    values.put(name, value);
  }

  public Object get(String name) {
    return values.get(name);
  }

  static ReadableType typeOf(Object value) {
    if (value == null) {
      return ReadableType.Null;
    } else if (value instanceof Boolean) {
      return ReadableType.Boolean;
    } else if (value instanceof Number) {
      return ReadableType.Number;
    } else if (value instanceof String) {
      return ReadableType.String;
    } else if (value instanceof ReadableMap) {
      return ReadableType.Map;
    }
    return ReadableType.Array;
  }

  @Override
  public ReadableType getType(String name) {
    return typeOf(values.get(name));
  }

  @Override
  public int getInt(String name) {
    return ((Number) values.get(name)).intValue();
  }

  @Override
  public double getDouble(String name) {
    return ((Number) values.get(name)).doubleValue();
  }

  @Override
  public String getString(String name) {
    return (String) values.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) values.get(name);
  }

  @Override
  public void putInt(String name, int value) {
    values.put(name, value);
  }

  @Override
  public void putDouble(String name, double value) {
    values.put(name, value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
