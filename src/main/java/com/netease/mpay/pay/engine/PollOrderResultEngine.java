/*
 * Polls the server for an order's payment result. pollOrderResult starts a loop in which
 * continueQuery posts pollOrderResultInternal after a delay. That step either reschedules itself
 * or runs a PayFinishQueryTask, whose QueryResultCallback reports the outcome or schedules the
 * next round. A request is sent only when polling is allowed globally and LifecycleResumeObserver
 * has confirmed the activity is resumed. stopPollOrderResult sets a flag that every step checks.
 */
package com.netease.mpay.pay.engine;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayIntentData3;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayFinishQueryTask;

/**
 * 此类完成支付结果的轮询操作。
 */
public class PollOrderResultEngine {

    /**
     * Shows an error dialog for a failed query. The retry callback passed with it decides how
     * polling continues.
     */
    public interface PayDialogListener {
        void showPayDialog(TaskCallback.TaskError error, String message, boolean cancelable, PayActivityBase.RetryCallback retry);
    }

    /**
     * Receives the final outcome. applyResult stores the query response before onPayResult is
     * invoked, so the subclass can read it. Codes used here are 0 for success, 1 for a channel
     * error and 3 for logout.
     */
    public static abstract class OrderResultHandler {
        protected PayQueryResponse result;

        public static OrderResultHandler applyResult(OrderResultHandler handler, PayQueryResponse result) {
            return handler.setResult(result);
        }

        private OrderResultHandler setResult(PayQueryResponse result) {
            this.result = result;
            return this;
        }

        public abstract void onPayResult(int code, PaymentResult res, String errDetail);
    }

    /**
     * These flags are shared by all engines. While inDepositStatus is true, setCanStartPolling
     * ignores calls, so canStartPolling keeps its last value.
     */
    private static volatile boolean inDepositStatus = false;
    private static volatile boolean canStartPolling = false;

    private volatile boolean isResumed = false;
    private volatile boolean isPolling = false;
    /**
     * stopRequested starts true, so no step runs until pollOrderResult clears it.
     */
    private volatile boolean stopRequested = true;

    private final FragmentActivity activity;
    private final PayIntentData3 params;
    private final OrderResultHandler resultHandler;
    private final PayDialogListener resultListener;

    public PollOrderResultEngine(FragmentActivity activity, PayIntentData3 params,
                                 OrderResultHandler resultHandler,
                                 PayDialogListener resultListener) {
        this.activity = activity;
        this.params = params;
        this.resultHandler = resultHandler;
        this.resultListener = resultListener;
        // 对Activity生命周期观察
        activity.getLifecycle().addObserver(new LifecycleResumeObserver(this));
    }

    public static boolean setResumed(PollOrderResultEngine engine, boolean resumed) {
        engine.isResumed = resumed;
        return resumed;
    }

    public static boolean shouldStop(PollOrderResultEngine engine) {
        return engine.checkShouldStop();
    }

    public static OrderResultHandler getResultHandler(PollOrderResultEngine engine) {
        return engine.resultHandler;
    }

    public static PayDialogListener getResultListener(PollOrderResultEngine engine) {
        return engine.resultListener;
    }

    public static FragmentActivity getActivity(PollOrderResultEngine engine) {
        return engine.activity;
    }

    public static void scheduleQuery(PollOrderResultEngine engine, long delay) {
        engine.continueQuery(delay);
    }

    public void stopPollOrderResult() {
        Logger2.debug("PollOrderResultEngine stopPollOrderResult: " + isPolling);
        stopRequested = true;
        // Also clears the static canStartPolling flag unless in deposit status, which blocks
        // requests for every engine, not only this one.
        setCanStartPolling(false);
    }

    public static void setInDepositStatus(boolean inDepositStatus) {
        Logger2.debug("PollOrderResultEngine setInDepositStatus " + inDepositStatus);
        PollOrderResultEngine.inDepositStatus = inDepositStatus;
    }

    public static void setCanStartPolling(boolean canStartPolling) {
        if (inDepositStatus) {
            return;
        }
        Logger2.debug("PollOrderResultEngine setCanStartPolling " + canStartPolling);
        PollOrderResultEngine.canStartPolling = canStartPolling;
    }

    private void pollOrderResultInternal(long delay) {
        if (checkShouldStop()) {
            return;
        }
        // When polling is not allowed or the activity is not resumed, no request is sent, but the
        // loop keeps ticking at the same delay. Polling therefore picks up again on its own once
        // both conditions hold.
        if (!canStartPolling) {
            Logger2.debug("PollOrderResultEngine pollOrderResultInternal, on CANNOT, only schedule");
            continueQuery(delay);
            return;
        }
        if (!isResumed) {
            Logger2.debug("PollOrderResultEngine pollOrderResultInternal, on PAUSE, only schedule");
            continueQuery(delay);
            return;
        }
        PayFinishQueryTask task = new PayFinishQueryTask(activity,
                this.params.getGameId(), this.params.getUserType(), this.params.orderId, false,
                new QueryResultCallback(this, delay));
        if (this.params.silentQuery) {
            task.setSilent();
        }
        task.execute();
    }

    /**
     * delay毫秒后等待activity的resume回调
     * @param delay 延时毫秒
     */
    public void pollOrderResult(long delay) {
        Logger2.debug("PollOrderResultEngine pollOrderResult: " + isPolling);
        // Calling again while a loop is running only cancels a pending stop and starts no second
        // loop. If the stop was already observed, isPolling is false and a new loop starts.
        if (isPolling) {
            stopRequested = false;
            return;
        }
        stopRequested = false;
        isPolling = true;
        continueQuery(delay);
    }

    private boolean checkShouldStop() {
        // Every step calls this check, and it is the only place where isPolling returns to false.
        if (stopRequested) {
            Logger2.debug("PollOrderResultEngine checkShouldStop true, force stop");
            /* 退出轮询状态 */
            isPolling = false;
            return true;
        }
        return false;
    }

    private void continueQuery(long delay) {
        if (checkShouldStop()) {
            Logger2.debug("PollOrderResultEngine continueQuery, force stop");
            return;
        }
        // The Handler is bound to the calling thread's looper. The same delay is reused for every
        // round.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOrderResultInternal(delay);
            }
        }, delay);
    }

    /**
     * 只查询一次
     */
    public void queryOrderResult() {
        // Unlike the loop, this ignores isResumed and never reschedules. A pending or failed
        // result, or an error, is dropped silently.
        Logger2.debug("PollOrderResultEngine queryOrderResult");
        if (checkShouldStop()) {
            return;
        }
        if (!canStartPolling) {
            Logger2.debug("PollOrderResultEngine queryOrderResult, on CANNOT, ignore");
            return;
        }
        PayFinishQueryTask task = new PayFinishQueryTask(activity,
                this.params.getGameId(), this.params.getUserType(), this.params.orderId, false,
                new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((PayQueryResponse) result);
                    }

                    public void handleResult(PayQueryResponse result) {
                        if (shouldStop(PollOrderResultEngine.this)) {
                            return;
                        }
                        if (result.isSuccess()) {
                            OrderResultHandler.applyResult(
                                    getResultHandler(PollOrderResultEngine.this), result)
                                    .onPayResult(0, PaymentResult.SUCCESS, null);
                        }
                    }

                    @Override
                    public void onError(TaskError error, String desc) {
                    }
                });
        if (this.params.silentQuery) {
            task.setSilent();
        }
        task.execute();
    }
}
