/*
 * Configures the React Native Navigation application: it builds the gateway and host that load the
 * JavaScript bundle and registers the native packages exposed to JavaScript. createReactGateway
 * passes the package list, taken from getPackages through createAdditionalReactPackages, into the
 * host, and the same isDebug value goes to both host and gateway.
 */
package com.calrirex.vocprim.react;

import android.support.annotation.Nullable;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.reactnativenavigation.react.ReactGateway;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {

    @Override
    protected ReactGateway createReactGateway() {
        NavigationReactNativeHost host = new NavigationReactNativeHost(this, isDebug(), createAdditionalReactPackages()) {
            @Override
            protected String getJSMainModuleName() {
                return "index";
            }
        };
        return new ReactGateway(this, isDebug(), host);
    }

    protected List<ReactPackage> getPackages() {
        // The list returned by Arrays.asList has a fixed size, so packages are added here rather
        // than appended later.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new EltetraPackage(),
                new AdmobBannerViewPackage(),
                new PitchDetectorPackage(),
                new NativeHelperPackage(),
                new RNI18nPackage()
        );
    }

    @Nullable
    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        return getPackages();
    }

    @Override
    public boolean isDebug() {
        // Debug mode stays off for both host and gateway whatever the build type.
        return false;
    }
}
