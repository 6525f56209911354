/*
 * Registers one native module with React, Eltetra, and no view managers.
 */
package com.calrirex.vocprim.react;

import com.calrirex.vocprim.components.Eltetra;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands the Eltetra module to React
 */
public class EltetraPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new Eltetra from the React application context it is given; the
        // package holds no module of its own.
        return Collections.singletonList(new Eltetra(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
