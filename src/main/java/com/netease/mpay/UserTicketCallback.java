package com.netease.mpay;

public interface UserTicketCallback {
    void onSuccess(String ticket);

    void onFailure(int code, String msg);
}
