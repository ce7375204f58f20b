package com.netease.mpay.pay.listener;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;

/**
 * What the lists of the style-3 checkstand ask of its activity: pay with a channel (a QR channel
 * once its code is shown), report a channel's result, handle a task error with a retry.
 */
public interface PayChannelListener3 {
    PayChannelListener3 DEFAULT = new PayChannelListener3() {
        @Override
        public void onPay(OrderInit.PayChannel channel) {
        }

        @Override
        public void onPayResult(OrderInit.PayChannel channel, int code, PaymentResult result, String message) {
        }

        @Override
        public void onTaskError(TaskCallback.TaskError error, String message, boolean retryDialog, PayActivityBase.RetryCallback retryCallback) {
        }
    };

    void onPay(OrderInit.PayChannel channel);

    void onPayResult(OrderInit.PayChannel channel, int code, PaymentResult result, String message);

    void onTaskError(TaskCallback.TaskError error, String message, boolean retryDialog, PayActivityBase.RetryCallback retryCallback);

    /**
     * A retry of a list's own request (a QR code): failing, cancelling or a logout leave the list
     * as it is, the player picks another channel or leaves.
     */
    abstract class RetryCallback implements PayActivityBase.RetryCallback {
        @Override
        public void onFailure() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onLogout() {
        }
    }
}
