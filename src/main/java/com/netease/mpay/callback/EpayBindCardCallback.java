package com.netease.mpay.callback;

public interface EpayBindCardCallback {
    void onFinish(boolean success, int err, String errMsg);
}
