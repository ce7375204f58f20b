package com.netease.mpay.callback;

public interface MpayDevIdCallback {
    void onSuccess(String token);

    void onFailure(int code, String msg);
}
