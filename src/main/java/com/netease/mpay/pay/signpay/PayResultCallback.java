/*
 * Takes the result of a manual pay-status requery started from the result screen and passes it
 * back into the flow. A settled response changes the screen. A response the flow cannot settle, or
 * a task error, shows a toast instead.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.R;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;

class PayResultCallback implements TaskCallback {
    final ViewActionListener listener;

    public PayResultCallback(ViewActionListener listener) {
        this.listener = listener;
    }

    public void onPayResult(PayQueryResponse g) {
        if (!SignPayHandler.SignPayFlow.deliverPayResult(listener.screen.flow, g)) {
            SignPayHandler.showSignErrorToast(listener.screen.flow.handler, ResourceUtils.getString(listener.screen.flow.handler.activity, R.string.netease_mpay__sign_pay_unknown));
        }
    }

    @Override
    public void onSuccess(Object result) {
        onPayResult((PayQueryResponse) result);
    }

    @Override
    public void onError(TaskError error, String defaultMessage) {
        SignPayHandler.showPayErrorToast(listener.screen.flow.handler, defaultMessage);
    }
}
