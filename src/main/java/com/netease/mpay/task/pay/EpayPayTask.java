package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.EpayPaymentRequest;
import com.netease.mpay.server.response.EpayPayResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Starts the wallet payment of an order with the player's pay token (EpayPayResponse).
 */
public class EpayPayTask extends AccountRequiredTask {
    private final String payToken;
    private final String orderId;

    public EpayPayTask(Activity activity, String appId, String channel, String payToken, String orderId,
                       TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.payToken = payToken;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public EpayPayResponse requestWithAccount(TaskContext context) throws ApiException {
        return (EpayPayResponse) new ApiClient(activity, appId, channel)
                .execute(new EpayPaymentRequest(appId, account.uid, payToken, orderId));
    }
}
