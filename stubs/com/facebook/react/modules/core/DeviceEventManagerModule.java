/* Stand-in for React Native's DeviceEventManagerModule: holds the app-wide JavaScript emitter. */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  /** Sends app-wide events to JavaScript's listeners. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
