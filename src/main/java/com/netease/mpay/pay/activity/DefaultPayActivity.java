/*
 * Pays an order through the Epay processor inside a host FragmentActivity. onSaveInstanceState
 * shows the progress layout, creates the result notifier and starts an OrderPayTask. The task's
 * success hands the OrderResponse to EpayPayProcessor, whose outcome becomes a success or a
 * channel error, while task errors go through handleTaskError with a retry option.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.OrderPayTask;

public class DefaultPayActivity extends PayActivityBase {
    /**
     * Set in onSaveInstanceState; the finish methods and every callback assume it already exists.
     */
    private PayResultNotifier payController;

    public DefaultPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public PayIntentData2 parseIntent(Intent intent) {
        return new PayIntentData2(intent);
    }

    /**
     * Early exits report an unknown result, either to the game or to the order result step.
     */
    @Override
    public void finishToGame() {
        payController.notifyUnknownChannel(PayStep.NextStep.GAME);
    }

    @Override
    public void finishToOrderResult() {
        payController.notifyUnknownChannel(PayStep.NextStep.ORDER_RESULT);
    }

    private void startPayTask() {
        // Each call builds a new OrderPayTask, so the retry path below can simply call this method
        // again.
        new OrderPayTask(activity, ((PayIntentData2)intentData).getGameId(), ((PayIntentData2)intentData).getUserType(), accountInfo.token, ((PayIntentData2)intentData).orderId, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                OrderResponse result = (OrderResponse) data;
                // Epay reports only success or failure here, with no unknown outcome, and a
                // failure carries no message.
                new EpayPayProcessor(activity, new EpayPayProcessor.EpayPayResultListener() {

                    @Override
                    public void onSuccess() {
                        payController.notifySuccess(PayStep.NextStep.ORDER_RESULT);
                    }

                    @Override
                    public void onFailure() {
                        payController.notifyChannelError(PayStep.NextStep.ORDER_RESULT, null);
                    }

                }).pay(result);
            }

            @Override
            public void onError(TaskError errorCode, final String message) {
                // Failure and cancel both give a channel error with the task message; retry
                // restarts the order request, and logout is reported on its own.
                handleTaskError(errorCode, message, new RetryCallback() {
                    @Override
                    public void onFailure() {
                        payController.notifyChannelError(PayStep.NextStep.ORDER_RESULT, message);
                    }

                    @Override
                    public void onRetry() {
                        startPayTask();
                    }

                    @Override
                    public void onCancel() {
                        payController.notifyChannelError(PayStep.NextStep.ORDER_RESULT, message);
                    }

                    @Override
                    public void onLogout() {
                        payController.notifyLogout(PayStep.NextStep.ORDER_RESULT, message);
                    }
                });
            }
        }).execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);

        payController = new PayResultNotifier(activity, intentData);

        setCloseButtonVisible(false);
        // Unlike the Alipay flow, the back button is always hidden here.
        setBackButtonVisible(false);
        setTitle2(((PayIntentData2)intentData).channel.name);

        startPayTask();
    }
}
