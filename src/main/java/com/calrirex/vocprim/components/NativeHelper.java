/*
 * Registers an empty native module named NativeHelper on the React bridge; it defines no methods
 * or constants of its own.
 */
package com.calrirex.vocprim.components;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class NativeHelper extends ReactContextBaseJavaModule {
  public NativeHelper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "NativeHelper";
  }
}
