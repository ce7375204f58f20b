/*
 * Handles the callbacks of an ecard pay task. A confirmation hands the order over to the generic
 * channel pay screen, a query response becomes a single PayCallback result, and a task error goes
 * to handleTaskError with an EpayRetryCallback. That callback can resubmit the ecard payment from
 * the fields kept here.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.EcardPayTask;

class EpayOrderCallback implements EcardPayTask.Callback{
    final PayActivityBase outer;
    final PayActivityBase.PayCallback callback;
    final PayIntentData2 payIntent;
    final String orderId;

    public EpayOrderCallback(PayActivityBase outer, PayActivityBase.PayCallback callback, PayIntentData2 payIntent, String orderId) {
        this.outer = outer;
        this.callback = callback;
        this.payIntent = payIntent;
        this.orderId = orderId;
    }

    @Override
    public void onConfirmed() {
        // orderId holds the order token that submitEcardPay passed in, which is what
        // startChannelPay expects as its token.
        PayActivityBase.callStartChannelPay(outer, payIntent, orderId,
            callback);
    }

    @Override
    public void onEpayResponse(PayQueryResponse response) {
        if (response.isSuccess()) {
            callback.onPayResult(0, PaymentResult.SUCCESS, null);
        } else if (response.isProcessing()) {
            // Unlike ChannelOrderCallback, a processing response is never offered for retry here.
            // It is always reported as a channel error with code 1.
            callback.onPayResult(1,
                PaymentResult.PAY_CHANNEL_ERROR, response.message);
        } else {
            callback.onPayResult(2,
                PaymentResult.PAY_CHANNEL_UNKNOWN, response.message);
        }
    }

    @Override
    public void onError(TaskCallback.TaskError err, String msg) {
        outer.handleTaskError(err, msg, new EpayRetryCallback(EpayOrderCallback.this, msg));
    }
}
