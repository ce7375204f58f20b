package com.netease.mpay.callback;

public interface FailureCallback {
    void onFailure(int code, String msg);
}
