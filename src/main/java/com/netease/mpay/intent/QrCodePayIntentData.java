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

    public QrCodePayIntentData(Intent intent) {
        super(intent);
    }
}
