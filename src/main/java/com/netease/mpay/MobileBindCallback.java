package com.netease.mpay;

public interface MobileBindCallback {
    void onFinish(User user);
}
