/*
 * Handles one polling query's outcome for the engine. Success stores the response and reports code
 * 0, and an explicit failure reports code 1 with the server message. Any other state schedules the
 * next round after the same delay. Errors open a non-cancelable dialog whose
 * ActivityActionListener decides whether polling continues.
 */
package com.netease.mpay.pay.engine;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 支付结果的回调处理
 */
class QueryResultCallback implements TaskCallback {

    final PollOrderResultEngine engine;
    final long delay;

    public QueryResultCallback(PollOrderResultEngine engine, long delay) {
        this.engine = engine;
        this.delay = delay;
    }

    @Override
    public void onSuccess(Object result) {
        handleResult((PayQueryResponse) result);
    }

    public void handleResult(PayQueryResponse result) {
        // Results that arrive after a stop request are discarded, and this check also marks
        // polling as ended.
        if (PollOrderResultEngine.shouldStop(engine)) {
            return;
        }
        if (result.isSuccess()) {
            PollOrderResultEngine.OrderResultHandler.applyResult(
                    PollOrderResultEngine.getResultHandler(engine), result)
                    .onPayResult(0, PaymentResult.SUCCESS, null);
        } else if (result.isFailed()) {
            PollOrderResultEngine.getResultHandler(engine).onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, result.message);
        } else {
            PollOrderResultEngine.scheduleQuery(engine, delay);
        }
    }

    @Override
    public void onError(TaskError error, String desc) {
        if (PollOrderResultEngine.shouldStop(engine)) {
            return;
        }
        PollOrderResultEngine.getResultListener(engine).showPayDialog(
                error,
                desc,
                false,
                new ActivityActionListener(this, desc));
    }

}
