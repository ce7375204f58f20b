package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.OrderInit;

/**
 * What a channel's pay screen is opened with: the order, the channel chosen for it, and whether
 * the screen shows a back button.
 */
public class PayIntentData2 extends PayIntentBase {
    public String orderId;
    public OrderInit.PayChannel channel;
    public boolean showBackButton;

    public PayIntentData2(CommonData commonData, String uid, String orderId, OrderInit.PayChannel channel,
                          boolean fromResult) {
        super(commonData, uid);
        this.orderId = orderId;
        this.channel = channel;
        this.fromResult = fromResult;
    }

    public PayIntentData2(Intent intent) {
        super(intent);
    }
}
