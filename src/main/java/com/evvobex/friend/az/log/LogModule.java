/*
 * Exposes a React Native module, registered as LogNativeModule, that forwards log text from native
 * code to JavaScript as an onUploadLog event. The most recently constructed instance is kept in a
 * static field so native callers can reach it.
 */
package com.evvobex.friend.az.log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class LogModule extends ReactContextBaseJavaModule {

    public static LogModule logModule;

    /**
     * Returns null until the constructor has run at least once.
     */
    public static LogModule instance() { return logModule; }

    public LogModule(ReactApplicationContext reactContext) {
        super(reactContext);
        logModule = this;
    }

    public void uploadLog(final String data) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onUploadLog", data);
    }

    @Override
    public String getName() {
        return "LogNativeModule";
    }
}
