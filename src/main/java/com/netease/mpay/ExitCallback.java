package com.netease.mpay;

public interface ExitCallback {
    void onExit();
}
