package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.OneStepPayRequest;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Pays an order in one step through a pay channel and reads the order's state after it.
 */
public class ChannelOrderTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;
    private final String channelId;

    public ChannelOrderTask(Activity activity, String appId, String channel, String token, String orderId, String channelId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        this.channelId = channelId;
        requireSession();
        enableProgress();
    }

    @Override
    public PayQueryResponse requestWithAccount(TaskContext context) throws ApiException {
        return (PayQueryResponse) new ApiClient(activity, appId, channel)
                .execute(new OneStepPayRequest(appId, context.getSession().id, token, orderId, channelId));
    }
}
