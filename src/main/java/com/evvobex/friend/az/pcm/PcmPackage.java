/*
 * Hands React Native a list with one new PcmModule and no view managers, and keeps that module in
 * a static field.
 */
package com.evvobex.friend.az.pcm;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PcmPackage implements ReactPackage {
    /**
     * Null until createNativeModules runs; each later call replaces it with the newest module.
     */
    public static PcmModule pcmModule;
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        pcmModule = new PcmModule(reactContext);
        modules.add(pcmModule);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
