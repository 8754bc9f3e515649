/*
 * Exposes payment to React Native as PaymentMgr. JavaScript sets the business server credentials,
 * then starts a WeChat or Alipay payment by payId and receives (success, message) through its
 * callback.
 */
package com.evvobex.friend.az.payment;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PaymentModule extends ReactContextBaseJavaModule {

    /**
     * Must be called from native startup before getConstants or any payment call. It creates the
     * WeChat API object and supplies the context that both payers use.
     */
    public static void initPayment(Context context) {
        WXPayInstance.getInstance().init(context);
        AliPayInstance.getInstance().init(context);
    }

    public PaymentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void rnSetBusiness(String key, String token, String server) {
        HttpUtils.setBusiness(key, token, server);
    }

    @ReactMethod
    public void rnStartWX(String payId, final Callback callback) {
        WXPayInstance.getInstance().pay(payId, new CCPayCallback() {
            @Override
            public void onSuccess() {
                callback.invoke(true, "支付成功");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Only the message reaches JavaScript; the numeric code is dropped.
                callback.invoke(false, errMsg);
            }
        });
    }

    @ReactMethod
    public void rnStartAliPay(String payId, final Callback callback) {
        AliPayInstance.getInstance().pay(payId, new CCPayCallback() {
            @Override
            public void onSuccess() {
                callback.invoke(true, "支付成功");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.invoke(false, errMsg);
            }
        });
    }

    @Override
    public String getName() {
        return "PaymentMgr";
    }
}
