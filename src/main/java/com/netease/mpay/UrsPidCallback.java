package com.netease.mpay;

public interface UrsPidCallback {
    void onSuccess(String ursPid);

    void onFailure(int code, String msg);
}
