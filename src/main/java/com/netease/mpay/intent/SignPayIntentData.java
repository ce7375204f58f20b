package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.SignMethodsResp;

/**
 * What the screens that poll a sign and its payment are opened with: the poll interval and
 * timeout, the sign method (null when only an order is paid) and the order to pay (null or empty
 * for a sign alone).
 */
public class SignPayIntentData extends IntentData {
    public long pollConfig;
    public long pollTimeout;
    public SignMethodsResp.SignMethod signMethod;
    public String payId;

    public SignPayIntentData(CommonData commonData, long pollConfig, long pollTimeout,
                             SignMethodsResp.SignMethod signMethod, String payId) {
        super(commonData);
        this.pollConfig = pollConfig;
        this.pollTimeout = pollTimeout;
        this.signMethod = signMethod;
        this.payId = payId;
    }

    public SignPayIntentData(Intent intent) {
        super(intent);
    }
}
