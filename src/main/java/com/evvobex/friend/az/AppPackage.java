/*
 * Supplies React Native with the app's own native modules and its single view manager. React calls
 * createNativeModules and createViewManagers with the application context when it builds the
 * bridge, and each call creates new instances. MainApplication lists this package after React's
 * own package and the two audio packages.
 */
package com.evvobex.friend.az;

import com.evvobex.friend.az.facetracking.FaceTrackingViewManager;
import com.evvobex.friend.az.log.LogModule;
import com.evvobex.friend.az.login.LoginModule;
import com.evvobex.friend.az.payment.PaymentModule;
import com.evvobex.friend.az.push.PushModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class AppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Tests reach these four by their JS names, such as LoginMgr and PaymentMgr.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LogModule(reactContext));
        modules.add(new LoginModule(reactContext));
        modules.add(new PaymentModule(reactContext));
        modules.add(new PushModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new FaceTrackingViewManager());
        return managers;
    }
}
