/*
 * Maps the user's choice after a QR loading error in PayChannelNonQR2Fragment to an outcome.
 * Failure reports code 1 with the error message, cancel reports code 4 and logout reports code 3.
 */
package com.netease.mpay.pay.fragment;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.PayActivityBase;

class PayChannelNonQr2StatusListener implements PayActivityBase.RetryCallback {

    final PayChannelNonQr2Listener listener;
    final String message;

    public PayChannelNonQr2StatusListener(PayChannelNonQr2Listener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onFailure() {
        PayChannelNonQR2Fragment.getResultHandler(listener.fragment).onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
    }

    @Override
    public void onRetry() {
        // Retry starts over from the tokenless first request, at the size the failed request used.
        PayChannelNonQR2Fragment.requestQrCode(listener.fragment, null, listener.size);
    }

    @Override
    public void onCancel() {
        PayChannelNonQR2Fragment.getResultHandler(listener.fragment).onPayResult(4, PaymentResult.USER_CANCEL, message);
    }

    @Override
    public void onLogout() {
        PayChannelNonQR2Fragment.getResultHandler(listener.fragment).onPayResult(3, PaymentResult.USER_LOGOUT, message);
    }
}
