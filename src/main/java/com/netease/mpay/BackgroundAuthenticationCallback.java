package com.netease.mpay;

/** Outcome of a login that runs without the SDK's screens. */
public interface BackgroundAuthenticationCallback {
    void onLoginSuccess(User user);

    void onLoginFail(String information);
}
