/*
 * Runs a WeChat login through ShareSDK and turns the outcome into a LoginResult for one pending
 * callback. wxLogin stores the callback and starts authorization. ShareSDK then calls onComplete,
 * onError or onCancel, and each of these posts a Message through UIHandler with this object as its
 * handler. handleMessage maps the message code to a LoginResult, delivers it and clears the stored
 * callback. A second wxLogin before the first result arrives replaces the callback, so only the
 * latest caller hears back.
 */
package com.evvobex.friend.az.login;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class LoginInstance implements PlatformActionListener, Handler.Callback {

    private static LoginInstance loginInstance;
    /**
     * These three codes serve both as Message.what values and as LoginResult.errCode, so
     * JavaScript sees 0, 1 or 2.
     */
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_ERROR = 1;
    private static final int LOGIN_CANCEL = 2;


    private LoginCallback mLoginCallback;

    public static LoginInstance getInstance() {
        if (loginInstance == null) {
            loginInstance = new LoginInstance();
        }
        return loginInstance;
    }

    public void wxLogin(LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        authorize(weChat);
    }

    private void authorize(Platform platform) {
        if (platform == null) {
            UIHandler.sendEmptyMessage(LOGIN_CANCEL, null);
            return;
        }
        // A currently valid authorization is removed before the request rather than reused.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(this);
        platform.SSOSetting(true);

        // This starts the request; the outcome arrives later through the three listener methods
        // below.
        platform.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = LOGIN_SUCCESS;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    //登录授权错误的回调
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        msg.what = LOGIN_ERROR;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    //登录授权取消的回调
    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.what = LOGIN_CANCEL;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // With no pending callback the message is dropped. The callback is cleared after delivery,
        // so a late duplicate message cannot reach the same caller twice.
        if (mLoginCallback == null) {
            return false;
        }
        LoginResult loginResult = new LoginResult();
        switch (msg.what) {
            case LOGIN_SUCCESS:
                Platform platform = (Platform) msg.obj;
                loginResult.errCode = LOGIN_SUCCESS;
                loginResult.openId = platform.getDb().getUserId();
                loginResult.unionId = platform.getDb().get("unionid");
                loginResult.userName = platform.getDb().getUserName();
                loginResult.userIcon = platform.getDb().getUserIcon();
                // Maps "f" to 0 and any other value, including null, to 1.
                loginResult.userGender = "f".equals(platform.getDb().getUserGender()) ? 0 : 1;
                break;
            case LOGIN_ERROR:
                loginResult.errCode = LOGIN_ERROR;
                loginResult.errMsg = "微信授权失败";
                break;
            case LOGIN_CANCEL:
                loginResult.errCode = LOGIN_CANCEL;
                loginResult.errMsg = "用户取消登录";
                break;
            default:
                loginResult.errCode = 3;
                loginResult.errMsg = "用户取消登录";
                break;
        }
        mLoginCallback.onLoginFinish(loginResult);
        mLoginCallback = null;
        return false;
    }
}
