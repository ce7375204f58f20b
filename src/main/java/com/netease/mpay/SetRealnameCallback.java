package com.netease.mpay;

public interface SetRealnameCallback {
    void onFinish(int code);
}
