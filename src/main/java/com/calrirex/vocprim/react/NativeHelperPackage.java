/*
 * Registers one native module with React, NativeHelper, and no view managers.
 */
package com.calrirex.vocprim.react;

import com.calrirex.vocprim.components.NativeHelper;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands the NativeHelper module to React
 */
public class NativeHelperPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new NativeHelper from the React application context it receives;
        // nothing is kept between calls.
        return Collections.singletonList(new NativeHelper(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
