package com.evvobex.friend.az;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evvobex.friend.az.wxapi.WXPayEntryActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.soloader.SoLoader;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * Stands in for the JS side of React Native, whose engine and bridge are native code that cannot
 * load on this JVM. It starts MainActivity, takes the app's packages from its React host, creates
 * their native modules and view managers on a ReactApplicationContext with a stand-in
 * CatalystInstance, and records what the app sends to JS. It also plays WeChat's answer to a pay
 * request.
 */
public class JsHost {

    public final MainActivity activity;
    public final ReactApplicationContext context;
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    /** Device events as {name, data}. */
    public final List<Object[]> deviceEvents = new CopyOnWriteArrayList<>();
    /** View events as {view tag, name, data}. */
    public final List<Object[]> viewEvents = new CopyOnWriteArrayList<>();

    public JsHost() {
        SoLoader.setInTestMode();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ReactApplicationContext(activity.getApplicationContext());
        RCTEventEmitter eventEmitter = stub(RCTEventEmitter.class, (method, args) -> viewEvents.add(args));
        UIManagerModule uiManager = mock(UIManagerModule.class);
        when(uiManager.getEventDispatcher()).thenReturn(stub(EventDispatcher.class, (method, args) -> {
            if (method.getName().equals("dispatchEvent")) {
                ((Event<?>) args[0]).dispatch(eventEmitter);
            }
            return null;
        }));
        MessageQueueThread queueThread = stub(MessageQueueThread.class, (method, args) -> null);
        context.initializeWithInstance(stub(CatalystInstance.class, (method, args) -> {
            switch (method.getName()) {
                case "getJSModule":
                    return stub((Class<?>) args[0], (jsMethod, jsArgs) ->
                            jsMethod.getName().equals("emit") && deviceEvents.add(jsArgs));
                case "getNativeModule":
                    return args[0] == UIManagerModule.class ? uiManager : null;
                case "getReactQueueConfiguration":
                    return stub(ReactQueueConfiguration.class, (queueMethod, queueArgs) -> queueThread);
                default:
                    return null;
            }
        }));
        for (ReactPackage reactPackage : ((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getPackages()) {
            // React's own packages hold the native bridge's modules; the app's are created here.
            if (!reactPackage.getClass().getName().startsWith("com.evvobex.")) {
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                module.initialize();
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        return (T) modules.get(name);
    }

    /**
     * Creates the view as React does for a JS tag.
     */
    @SuppressWarnings("unchecked")
    public <T> T createView(String name, int tag) {
        return (T) viewManagers.get(name).createView(tag, new ThemedReactContext(context, activity), null, null, null);
    }

    /**
     * Runs the main looper until done holds, for at most ten seconds.
     */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Waits until the app has sent WeChat its PayReq, then answers it as WeChat does: it starts
     * WXPayEntryActivity with an Intent that carries the PayResp.
     */
    public static void wechatAnswers(int errCode) throws Exception {
        if (!await(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq")))) {
            throw new AssertionError("the app sent WeChat no PayReq");
        }
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x26080000;
        String appPackage = "com.tencent.mm";
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((content + sdkVersion + appPackage + "mMcShCsTr").substring(1, 9).getBytes());
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, sdkVersion)
                .putExtra("_mmessage_appPackage", appPackage)
                .putExtra("_mmessage_checksum", String.format("%032x", new BigInteger(1, digest)).getBytes());
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    /**
     * A proxy of type whose methods answer what answer gives, or the type's default.
     */
    private static <T> T stub(Class<T> type, BiFunction<Method, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object result = answer.apply(method, args);
            Class<?> returnType = method.getReturnType();
            if (result == null && returnType.isPrimitive() && returnType != void.class) {
                return Array.get(Array.newInstance(returnType, 1), 0);
            }
            return returnType == void.class ? null : result;
        }));
    }
}
