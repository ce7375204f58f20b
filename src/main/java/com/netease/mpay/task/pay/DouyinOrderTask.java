package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.DouyinPaymentRequest;
import com.netease.mpay.server.response.DouyinOrderResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Creates the partner-app payment of an order.
 */
public class DouyinOrderTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;

    public DouyinOrderTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public DouyinOrderResponse requestWithAccount(TaskContext context) throws ApiException {
        return (DouyinOrderResponse) new ApiClient(activity, appId, channel).execute(new DouyinPaymentRequest(appId, account.uid, token, orderId));
    }
}
