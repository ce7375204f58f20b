package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.OrderStatusRequest;
import com.netease.mpay.server.request.StatusRequest;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Asks whether an order has been paid (PayQueryResponse). A foreground run offers a retry on a
 * network failure; a background run (a poll) shows nothing.
 */
public class PayFinishQueryTask extends AccountRequiredTask {
    private final String orderId;
    private boolean deposit;

    public PayFinishQueryTask(Activity activity, String appId, String channel, String orderId, boolean foreground,
                              TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.orderId = orderId;
        if (foreground) {
            enableRetry();
        } else {
            enableBackground();
        }
    }

    /** No progress and no error toast, also in the foreground. */
    public PayFinishQueryTask setSilent() {
        withoutProgress();
        withoutErrorToast();
        return this;
    }

    /** A top-up order: once paid, the account's new balance is read into the response. */
    public PayFinishQueryTask setDeposit() {
        deposit = true;
        return this;
    }

    @Override
    public PayQueryResponse requestWithAccount(TaskContext context) throws ApiException {
        ApiClient client = new ApiClient(activity, appId, channel);
        PayQueryResponse response = (PayQueryResponse) client.execute(
                new OrderStatusRequest(appId, account.uid, account.token, orderId));
        if (deposit && response.isSuccess()) {
            try {
                response.balance = ((RealnameStatusResponse) client.execute(new StatusRequest(appId,
                        context.getDeviceData().deviceId, account.uid, account.token,
                        new StatusRequest.BalanceStatusParams()))).balance;
            } catch (ApiException e) {
                // the payment stands; the balance is only left unknown
            }
        }
        return response;
    }
}
