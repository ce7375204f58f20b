package com.netease.mpay.callback;

public interface MpaySessionCallback {
    void onFinish(boolean isSessionSuccess, int code, String msg);
}
