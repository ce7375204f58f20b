/*
 * Carries one "epay" or "ecard" result that PayChannelCallback queued on the owner's observer, and
 * replays it when run.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class DeferredChannelCallback implements Runnable {

    final PayChannelCallback callback;
    final boolean useChannelError;
    final String message;
    final boolean isEpay;
    final int code;
    final PaymentResult payResult;

    public DeferredChannelCallback(PayChannelCallback cb, boolean useChannelError, String message, boolean isEpay, int code, PaymentResult payResult) {
        this.callback = cb;
        this.useChannelError = useChannelError;
        this.message = message;
        this.isEpay = isEpay;
        this.code = code;
        this.payResult = payResult;
    }

    @Override
    public void run() {
        // Non-final results go to channel error handling, after which an "epay" channel tries the
        // order's fallback channel key; final results go to the result screen.
        if (useChannelError) {
            BasePayActivity.onChannelError(callback.owner, message, callback.channel);
            if (isEpay) {
                PayChannelCallback.invokePendingChannel(callback);
            }
        }
        else {
            BasePayActivity.notifyResult(callback.owner, code, payResult, message, callback.channel);
        }
    }
}
