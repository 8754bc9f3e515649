package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat platform (a sign-in service, not served). WeChat is not
 * installed on this host, so a sign-in ends in the listener's onError, as it does on a phone
 * without WeChat.
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, 0, new Throwable("WeChat is not installed"));
        }
    }
}
