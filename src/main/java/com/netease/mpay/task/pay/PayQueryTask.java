package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.EpayQueryRequest;
import com.netease.mpay.server.response.EpayQueryResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches the wallet params of an order paid without a password.
 */
public class PayQueryTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;

    public PayQueryTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public EpayQueryResponse requestWithAccount(TaskContext context) throws ApiException {
        return (EpayQueryResponse) new ApiClient(activity, appId, channel).execute(new EpayQueryRequest(appId, account.uid, token, orderId));
    }
}
