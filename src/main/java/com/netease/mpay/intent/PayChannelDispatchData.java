package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.OrderInit;

/**
 * What the sign screen that pays an order with a chosen channel is opened with: the poll interval
 * and timeout of the result, the channel, and the order with its product.
 */
public class PayChannelDispatchData extends IntentData {
    public long pollInterval;
    public long pollTimeout;
    public OrderInit.PayChannel payChannel;
    public String orderId;
    public String productId;
    public String productDes;

    public PayChannelDispatchData(CommonData commonData, long pollInterval, long pollTimeout, OrderInit.PayChannel payChannel,
                                  String orderId, String productId, String productDes) {
        super(commonData);
        this.pollInterval = pollInterval;
        this.pollTimeout = pollTimeout;
        this.payChannel = payChannel;
        this.orderId = orderId;
        this.productId = productId;
        this.productDes = productDes;
    }

    public PayChannelDispatchData(Intent intent) {
        super(intent);
    }
}
