package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.MPayBridgeRequest;
import com.netease.mpay.server.response.MPayOrderResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Creates the order string the payment app bridge is handed.
 */
public class MPayBridgeOrderTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;

    public MPayBridgeOrderTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public MPayOrderResponse requestWithAccount(TaskContext context) throws ApiException {
        return (MPayOrderResponse) new ApiClient(activity, appId, channel).execute(new MPayBridgeRequest(appId, account.uid, token, orderId));
    }
}
