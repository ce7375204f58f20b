package com.netease.mpay;

public interface AuthInfoCallback {
    void onSuccess(String authInfo);

    void onFailure(int code, String msg);
}
