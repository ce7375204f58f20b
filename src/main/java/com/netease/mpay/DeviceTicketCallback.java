package com.netease.mpay;

public interface DeviceTicketCallback {
    void onSuccess(String ticket);

    void onFailure(int code, String msg);
}
