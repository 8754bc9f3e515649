/*
 * Bridges the Umeng push SDK to JavaScript under the name PushMgr. rnInitPush sets up the SDK,
 * starts device registration and installs the notification click handler. The registration result
 * either fills the device token or marks failure, and any waiting rnGetDeviceToken callback is
 * answered at that point. A click on a notification with a custom action keeps its custom payload
 * for rnGetLunchMsg, opens MainActivity and emits the payload as a NotifyEvent; this relies on
 * mContext, which rnInitPush sets.
 */
package com.evvobex.friend.az.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evvobex.friend.az.MainActivity;
import com.evvobex.friend.az.device.DeviceUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class PushModule extends ReactContextBaseJavaModule {
    private static final String MSG_EVENT_NAME = "NotifyEvent";
    private PushAgent mPushAgent = null;
    private String mDeviceToken = null;
    private Context mContext = null;
    private String mLunchMsg = null;
    /**
     * At most one pending token request is held. A second rnGetDeviceToken before registration
     * ends replaces the first, which is then never called.
     */
    private Callback getDeviceTokenCallback = null;
    /**
     * Once this is set, rnGetDeviceToken answers at once with a null token.
     */
    private boolean isRegisterFail = false;

    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
    }

    @Override
    //getName is required to define the name of the module represented in JavaScript
    public String getName() {
        return "PushMgr";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("UMPUSH_APPKEY", "YOUR_UMENG_APPKEY");
        return constants;
    }

    @ReactMethod
    public void rnInitPush() {
        Log.i("wpr", "rnInitPush");
        mContext = getReactApplicationContext();

        // 初始化组件化基础库
        UMConfigure.init(mContext, "YOUR_UMENG_APPKEY", DeviceUtil.getChannel(mContext), UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");

        //获取消息推送实例
        mPushAgent = PushAgent.getInstance(mContext);
        //开始注册，注册回调
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i("wpr","注册成功：deviceToken：-------->  " + deviceToken);
                // Answers a callback left by an earlier rnGetDeviceToken, then clears it so it is
                // called only once.
                mDeviceToken = deviceToken;
                if(getDeviceTokenCallback != null) {
                    getDeviceTokenCallback.invoke(mDeviceToken);
                    getDeviceTokenCallback = null;
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("wpr","注册失败：-------->  " + "s:" + s + ",s1:" + s1);
                isRegisterFail = true;
                mDeviceToken = null;
                if(getDeviceTokenCallback != null) {
                    // On failure the callback is invoked with no arguments.
                    getDeviceTokenCallback.invoke();
                    getDeviceTokenCallback = null;
                }
            }
        });

        mPushAgent.setNotificationClickHandler(mNotificationClickHandler);

        mPushAgent.onAppStart();
    }

    @ReactMethod
    public void rnGetDeviceToken(Callback callback) {
        Log.i("wpr","rnGetDeviceToken: " + mDeviceToken);
        // Answers now if registration has finished either way; otherwise the callback waits for
        // the registration result.
        if(mDeviceToken != null || isRegisterFail) {
            callback.invoke(mDeviceToken);
        } else {
            getDeviceTokenCallback = callback;
        }
    }

    @ReactMethod
    public void rnGetLunchMsg(Callback callback) {
        Log.i("wpr","rnGetLunchMsg: " + mLunchMsg);
        callback.invoke(mLunchMsg);
        // Cleared after reading, so a launch message is returned at most once.
        mLunchMsg = null;
    }

    private void sendEvent(String data){
        try {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(MSG_EVENT_NAME, data);
        } catch (Throwable e) {
            Log.e("wpr","sendEvent error:" + e.getMessage());
        }
    }

    /**
     * 自定义消息的点击行为
     */
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler() {

        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            String data = msg.custom;
            mLunchMsg = data;
            Intent intent = new Intent(mContext, MainActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // The payload goes out both as an event and through mLunchMsg, so JS can get it
            // whether it is listening or asks after start.
            sendEvent(msg.custom);
        }
    };


}
