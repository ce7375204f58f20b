/*
 * Handles each order-status query result for PayResultPage's polling. A success or failure
 * replaces the page's cache and shows the matching screen. Any other answer, or a failed task, is
 * retried through retryPoll until the deadline; after that, finishPolling shows the unknown screen
 * for one-step pay or returns to the pay step.
 */
package com.netease.mpay.pay.activity;

import android.os.Handler;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;

class PollCallback implements TaskCallback {
    final long deadline;
    final long interval;
    final PayResultPage page;

    public PollCallback(PayResultPage page, long deadline, long interval) {
        this.page = page;
        this.deadline = deadline;
        this.interval = interval;
    }

    void finishPolling() {
        if (((PayIntentData) page.intentData).oneStepPay) {
            page.showPayUnknown();
        } else {
            page.continuePay(PayStep.NextStep.CONTINUE_PAY);
        }
    }

    @Override
    public void onSuccess(Object result) {
        handleResponse((PayQueryResponse) result);
    }

    @Override
    public void onFailure(TaskCallback.TaskError error, String description) {
        retryPoll();
    }

    public void handleResponse(PayQueryResponse response) {

        if (response.isSuccess()) {
            page.cache = new PayResultPage.PayResultCache(0, PaymentResult.SUCCESS, null, null);
            page.showPaySuccess();

        } else if (response.isFailed()) {
            // A failed order with backToPay sends the user back to pay instead of showing the
            // failure message.
            page.cache = new PayResultPage.PayResultCache(1, PaymentResult.PAY_CHANNEL_ERROR, response.message, null);

            if (response.backToPay) {
                page.showContinuePay();
            } else {
                page.showPayFailure(response.message);
            }

        } else {
            retryPoll();
        }
    }

    /**
     * Schedules another query only if it can start by the deadline; otherwise it waits for the
     * deadline and then finishes. Example: with a deadline 7000 ms ahead and an interval of 3000,
     * answers at 500 and 4000 schedule queries at 3500 and 7000, and an answer at 7200 finishes at
     * once.
     */
    private void retryPoll() {
        long now = System.currentTimeMillis();
        if (now >= deadline) {
            finishPolling();

        } else {
            if (now + interval <= deadline) {
                PollAgainRunnable pollAgainRunnable = new PollAgainRunnable(this);

                Handler timer = new Handler();
                timer.postDelayed(pollAgainRunnable, interval);
            } else {
                PollFinishRunnable pollFinishRunnable = new PollFinishRunnable(this);
                Handler timer = new Handler();
                timer.postDelayed(pollFinishRunnable, deadline - System.currentTimeMillis());
            }
        }
    }
}
