package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.UnionPayRequest;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches the wallet params of an order paid by union (bank card) pay.
 */
public class OrderPayTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;

    public OrderPayTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public OrderResponse requestWithAccount(TaskContext context) throws ApiException {
        return (OrderResponse) new ApiClient(activity, appId, channel).execute(new UnionPayRequest(appId, account.uid, token, orderId));
    }
}
