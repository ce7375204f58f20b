package com.netease.mpay;

public interface RealnameDetectAgeCallback {
    /** jsonStr: the age detection result of the realname SDK. */
    void onResult(String jsonStr);

    void onError(int code, String msg);
}
