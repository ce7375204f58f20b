/*
 * Callback for one payment status query that turns the response into a new cached state and page,
 * or decides when to query again. Success and failure update PayResultActivity through its static
 * bridges. A pending answer or a task error goes to onResume, which schedules another query, waits
 * out the remaining time, or applies the timeout outcome in getDialog. PollRetryTask starts each
 * next query with a new poller carrying the same deadline and interval.
 */
package com.netease.mpay.pay.activity;

import android.os.Handler;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;

class ResultPoller implements TaskCallback
{

    final PayResultActivity page;
    final long deadline;
    final long interval;

    public ResultPoller(PayResultActivity page, long deadline, long interval) {
        this.page = page;
        this.deadline = deadline;
        this.interval = interval;
    }

    /**
     * Called by PollWaitTask once the deadline is reached.
     */
    static void onTimeoutFor(ResultPoller poller) {
        poller.getDialog();
    }

    public void onPollResponse(PayQueryResponse response) {
        if (response.isSuccess()) {
            // The balance is kept only for deposits, so a payment success stores a null balance.
            PayResultActivity.setResultCache(page, new PayResultActivity.PayResultState(0, PaymentResult.SUCCESS, null, ((PayIntentData) PayResultActivity.getIntentDataForResult(page)).isDeposit ? response.balance : null));
            if (((PayIntentData) PayResultActivity.getIntentDataForTrack(page)).isDeposit) {
                PayResultActivity.showDepositSuccessFor(page, response.balance);
            } else {
                PayResultActivity.showSuccessPageFor(page);
            }
        } else if (response.isFailed()) {
            PayResultActivity.setResultCache(page, new PayResultActivity.PayResultState(1, PaymentResult.PAY_CHANNEL_ERROR, response.message, null));
            // When the server asks to skip the result page, the state is marked finished and
            // dispatched at once with CONTINUE_PAY.
            if (response.skipResultPage) {
                PayResultActivity.PayResultState.markFinishedFor(PayResultActivity.getResultCache(page));
                PayResultActivity.performAction(page, PayStep.NextStep.CONTINUE_PAY);
            } else {
                PayResultActivity.failWithMessage(page, response.message);
            }
        } else {
            onResume();
        }
    }

    /**
     * Timeout outcome: deposits show the failure page with its fallback text, one-step payments
     * show the unknown page, and all others dispatch the cached state with CONTINUE_PAY.
     */
    private void getDialog() {
        if (((PayIntentData) PayResultActivity.getIntentData(page)).isDeposit) { //充值直接呈现失败页
            PayResultActivity.failWithMessage(page,null);
        } else if (((PayIntentData) PayResultActivity.getIntentDataCopy(page)).oneStepPay) { //一键支付时显示支付状态未知页
            PayResultActivity.showUnknownPageFor(page);
        } else {
            PayResultActivity.performAction(page, PayStep.NextStep.CONTINUE_PAY);
        }
    }

    @Override
    public void onSuccess(Object response) {
        onPollResponse((PayQueryResponse) response);
    }

    @Override
    public void onFailure(TaskCallback.TaskError error, String reason) {
        onResume();
    }

    /**
     * With interval 2000 and 5000 ms left, the next query runs in 2000 ms. With 1500 ms left,
     * PollWaitTask fires in 1500 ms and applies the timeout without querying. At or past the
     * deadline, the timeout applies at once.
     */
    private void onResume() {
        long now = System.currentTimeMillis();
        if (now >= deadline) {
           getDialog();
        } else if (now + interval <= deadline) {
            new Handler().postDelayed(new PollRetryTask(this), interval);
        } else {
            new Handler().postDelayed(new PollWaitTask(this), deadline - System.currentTimeMillis());
        }
    }
}
