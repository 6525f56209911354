package com.calrirex.vocprim.react;

import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Helper for communicating with React
 */
public class EventSender {
    /**
     * Helper method to send event to main JS thread
     * @param eventName
     * @param params
     */
    public static void sendEvent(ReactApplicationContext reactContext,
                                 String eventName,
                                 @Nullable WritableMap params) {
        Log.d("Eltetra/EventSender", "Sending " + eventName);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
