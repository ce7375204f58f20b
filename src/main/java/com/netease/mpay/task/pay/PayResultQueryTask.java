package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.OrderStatusRequest;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Reads the state of an order after a payment, with the pay token given.
 */
public class PayResultQueryTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;

    public PayResultQueryTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public PayQueryResponse requestWithAccount(TaskContext context) throws ApiException {
        return (PayQueryResponse) new ApiClient(activity, appId, channel)
                .execute(new OrderStatusRequest(appId, account.uid, token, orderId));
    }
}
