/*
 * Receives a payment's outcome: onSuccess, or onFail with a numeric code and a message.
 */
package com.evvobex.friend.az.payment;

public interface CCPayCallback
{
    void onSuccess();

    void onFail(int errCode, String errMsg);
}
