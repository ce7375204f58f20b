package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.EcardInfoRequest;
import com.netease.mpay.server.response.EcardInfo;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Reads the balance of the player's e-card for an order.
 */
public class EcardInfoTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;

    public EcardInfoTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
    }

    @Override
    public EcardInfo requestWithAccount(TaskContext context) throws ApiException {
        return (EcardInfo) new ApiClient(activity, appId, channel)
                .execute(new EcardInfoRequest(appId, account.uid, token, orderId));
    }
}
