package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.OrderInit;

/**
 * What a channel's pay screen is opened with: the order, the channel chosen for it, whether the
 * screen shows a back button, and the server's message when the order was refused.
 */
public class PayIntentData2 extends PayIntentBase {
    public String orderId;
    public OrderInit.PayChannel channel;
    public boolean showBackButton;
    public String epayData;
    public String message;
    public boolean deposit;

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

    /** The wallet's web checkout of the order, for the wallet's pay screen. */
    public PayIntentData2 withEpayData(String epayData) {
        this.epayData = epayData;
        return this;
    }

    /** A deposit (top-up) order: the screens after it show the deposit's result and balance. */
    public PayIntentData2 forDeposit(boolean deposit) {
        this.deposit = deposit;
        return this;
    }

    /** The server's reason the order was refused, for the channel screen opened instead. */
    public PayIntentData2 withMessage(String message) {
        this.message = message;
        return this;
    }
}
