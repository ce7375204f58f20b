package com.netease.mpay.intent;

import android.content.Intent;

/**
 * What the page that shows an order's QR code for another device is opened with: the order, the
 * channel key and the entry the payment came from.
 */
public class QrCodePayIntentData extends PayIntentBase {
    public String payOrder;
    public String channel;
    public int entryType;
    public boolean deposit;

    /** Also opened as a channel's pay screen (PayIntentData2): its order and channel key are the ones paid. */
    public QrCodePayIntentData(Intent intent) {
        super(intent);
        if (payOrder == null) {
            PayIntentData2 channelData = new PayIntentData2(intent);
            payOrder = channelData.orderId;
            channel = channelData.channel == null ? null : channelData.channel.id;
            deposit = channelData.deposit;
        }
    }
}
