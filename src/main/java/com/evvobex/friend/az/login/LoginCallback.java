/*
 * Receives the LoginResult that LoginInstance delivers for a wxLogin call.
 */
package com.evvobex.friend.az.login;

public interface LoginCallback {
    void onLoginFinish(LoginResult loginResult);
}
