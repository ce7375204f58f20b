/*
 * Retry callback handed to the query error dialog. Failure, retry and cancel all reschedule the
 * next poll through the engine, using the same delay as the failed query. Logout instead reports
 * code 3 with USER_LOGOUT and the error message to the result handler.
 */
package com.netease.mpay.pay.engine;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.activity.PayActivityBase;

class ActivityActionListener implements PayActivityBase.RetryCallback {

    final QueryResultCallback callback;
    final String message;

    public ActivityActionListener(QueryResultCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onFailure() {
        PollOrderResultEngine.scheduleQuery(callback.engine, callback.delay);
    }

    @Override
    public void onRetry() {
        PollOrderResultEngine.scheduleQuery(callback.engine, callback.delay);
    }

    @Override
    public void onCancel() {
        PollOrderResultEngine.scheduleQuery(callback.engine, callback.delay);
    }

    @Override
    public void onLogout() {
        PollOrderResultEngine.getResultHandler(callback.engine).onPayResult(
                3, PaymentResult.USER_LOGOUT, message);
    }

}
