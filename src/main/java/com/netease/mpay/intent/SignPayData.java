package com.netease.mpay.intent;

import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.server.response.SignMethodsResp;

/**
 * What the sign (auto-renew) screens are opened with: the order to pay with the sign
 * (none for a sign alone), the game's callback, and for the QR screen the sign method and the
 * poll intervals before and after the code is scanned.
 */
public class SignPayData extends IntentData {
    public String orderId;
    public PaymentCallback callback;
    public SignMethodsResp.SignMethod signConfig;
    public long pollInterval;
    public long scannedPollInterval;

    public SignPayData(CommonData commonData, String orderId, PaymentCallback callback) {
        super(commonData);
        this.orderId = orderId;
        this.callback = callback;
    }

    public SignPayData(CommonData commonData, String orderId, SignMethodsResp.SignMethod signConfig,
                       long pollInterval, long scannedPollInterval) {
        super(commonData);
        this.orderId = orderId;
        this.signConfig = signConfig;
        this.pollInterval = pollInterval;
        this.scannedPollInterval = scannedPollInterval;
    }

    public SignPayData(Intent intent) {
        super(intent);
    }

    /** True when an order is paid with the sign, false for a sign alone. */
    public boolean isSignAndPay() {
        return !TextUtils.isEmpty(orderId);
    }
}
