/*
 * Gives React's activities, through getReactNativeHost, the one host per application that names
 * the packages to load and the JS entry module "index".
 */
package com.evvobex.friend.az;

import android.app.Application;

import com.evvobex.friend.az.pcm.PcmPackage;
import com.evvobex.friend.az.pcm.SoundPoolPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the React host, which lists React's own package and every package of the app.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React loads the bundled JS instead of asking a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // JsHost builds modules only from packages whose class lies under com.evvobex., so the
            // last three here are the ones the tests run.
            return Arrays.asList(new MainReactPackage(), new PcmPackage(), new SoundPoolPackage(),
                    new AppPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
