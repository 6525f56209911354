/*
 * Registers with React a single view manager, a new AdmobBanner, and no native modules.
 */
package com.calrirex.vocprim.react;

import com.calrirex.vocprim.components.AdmobBanner;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands the AdmobBannerView view manager to React
 */
public class AdmobBannerViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call makes a fresh AdmobBanner; the one-element list returned here is immutable,
        // like the empty module list.
        return Collections.singletonList(new AdmobBanner());
    }
}
