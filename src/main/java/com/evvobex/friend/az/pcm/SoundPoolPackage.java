/*
 * Hands React Native a list with one new SoundPoolModule and no view managers, and keeps that
 * module in a static field.
 */
package com.evvobex.friend.az.pcm;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundPoolPackage  implements ReactPackage {
    /**
     * Null until createNativeModules runs; each call builds a new module with its own SoundPool
     * and stores it here.
     */
    public static SoundPoolModule soundPoolModule;
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        soundPoolModule = new SoundPoolModule(reactContext);
        modules.add(soundPoolModule);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
