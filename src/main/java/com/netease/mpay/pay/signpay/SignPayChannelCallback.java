package com.netease.mpay.pay.signpay;

public interface SignPayChannelCallback {
    void onFinish(int status);
}
