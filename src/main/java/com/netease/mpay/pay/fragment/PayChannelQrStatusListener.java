/*
 * Maps the user's choice after a QR loading error in PayChannelQRCodeFragment to an outcome.
 * Failure reports code 1 with the error message, cancel reports code 4 and logout reports code 3.
 */
package com.netease.mpay.pay.fragment;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.PayActivityBase;

class PayChannelQrStatusListener implements PayActivityBase.RetryCallback {

    final PayChannelQrListener listener;
    final String message;

    public PayChannelQrStatusListener(PayChannelQrListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onFailure() {
        PayChannelQRCodeFragment.getResultHandler(listener.fragment).onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
    }

    @Override
    public void onRetry() {
        // Retry starts over from the tokenless first request, at the original size.
        PayChannelQRCodeFragment.requestQrCode(listener.fragment, null, listener.size);
    }

    @Override
    public void onCancel() {
        PayChannelQRCodeFragment.getResultHandler(listener.fragment).onPayResult(4, PaymentResult.USER_CANCEL, message);
    }

    @Override
    public void onLogout() {
        PayChannelQRCodeFragment.getResultHandler(listener.fragment).onPayResult(3, PaymentResult.USER_LOGOUT, message);
    }
}
