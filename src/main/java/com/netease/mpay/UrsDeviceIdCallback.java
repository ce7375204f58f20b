package com.netease.mpay;

public interface UrsDeviceIdCallback {
    void onSuccess(String deviceId, String deviceKey);

    void onFailure(int code, String msg);
}
