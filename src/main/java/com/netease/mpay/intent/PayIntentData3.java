package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.PaymentCallback;

/**
 * What the checkstand is opened with: the order, the game's callback, and the channel the game
 * designates (channelKey; with onlyDesignatedChannel no other channel is offered).
 */
public class PayIntentData3 extends PayIntentBase {
    public String orderId;
    public PaymentCallback paymentCallback;
    public String channelKey;
    public boolean onlyDesignatedChannel;

    public PayIntentData3(CommonData commonData, String uid, String orderId, PaymentCallback paymentCallback) {
        super(commonData, uid);
        this.orderId = orderId;
        this.paymentCallback = paymentCallback;
    }

    public PayIntentData3(Intent intent) {
        super(intent);
    }
}
