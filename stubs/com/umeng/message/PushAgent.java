package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

/**
 * Stand-in for Umeng's PushAgent (the served SDK reaches for Umeng's servers and cannot work
 * here). Registration makes this device's token from its Android id and the app key, the same
 * each time, and answers later on the main thread. The click handler is kept so that a run can
 * play a notification click.
 */
public class PushAgent {

    private static PushAgent pushAgent;
    private final Context mContext;
    private UmengNotificationClickHandler mClickHandler;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (pushAgent == null) {
            pushAgent = new PushAgent(context.getApplicationContext());
        }
        return pushAgent;
    }

    public void register(final IUmengRegisterCallback callback) {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String deviceToken = UUID.nameUUIDFromBytes((UMConfigure.appKey + androidId + UMConfigure.messageSecret).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mClickHandler;
    }

    public void onAppStart() {
    }
}
