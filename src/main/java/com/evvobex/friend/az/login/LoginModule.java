/*
 * Bridges WeChat login to React Native as LoginMgr. rnWxLogin hands the login result back to
 * JavaScript as a JSON string, and getConstants tells JavaScript whether to offer WeChat login.
 */
package com.evvobex.friend.az.login;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evvobex.friend.az.payment.WXPayInstance;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class LoginModule extends ReactContextBaseJavaModule {

    public LoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void rnWxLogin(Callback callback) {
        LoginInstance.getInstance().wxLogin(new LoginCallback() {
            @Override
            public void onLoginFinish(LoginResult loginResult) {
                // The result arrives as the JSON text built in LoginResult.toString, so JavaScript
                // must parse it.
                callback.invoke(loginResult.toString());
            }
        });
    }

    @Override
    public
    @Nullable
    Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // This depends on PaymentModule.initPayment having run, because the WeChat API object is
        // created only in WXPayInstance.init.
        boolean isWxInstall = WXPayInstance.getInstance().isInstallWx();
        //是否显示微信登录
        boolean showWxLogin = true;
        try {
            //PackageManager.GET_META_DATA  表示要得到每个包的元素数据
            ApplicationInfo appInfo = getReactApplicationContext().getApplicationContext().getPackageManager().getApplicationInfo(getReactApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when the key is absent, so the manifest must set
            // CC_SHOW_WX_LOGIN to true for the option to show. If the package lookup throws,
            // showWxLogin keeps its default of true.
            showWxLogin = appInfo.metaData.getBoolean("CC_SHOW_WX_LOGIN");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        constants.put("WX_INSTALL", isWxInstall && showWxLogin);
        return constants;
    }

    @Override
    public String getName() {
        return "LoginMgr";
    }
}
