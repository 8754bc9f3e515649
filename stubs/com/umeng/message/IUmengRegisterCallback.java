package com.umeng.message;

/**
 * Stand-in for Umeng's register callback (the served SDK cannot work here).
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
