package com.netease.mpay.callback;

/** Outcome of an authorisation for another app (Doulink). */
public interface AuthCallback {
    void onSuccess(String authResult);

    void onFailure(int code, String message);
}
