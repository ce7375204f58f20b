package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.HuabeiPaymentRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches the Alipay order string of an order (AlipayOrderResponse.data).
 */
public class AlipayOrderTask extends AccountRequiredTask {
    private final String token;
    private final String orderId;

    public AlipayOrderTask(Activity activity, String appId, String channel, String token, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        enableProgress();
    }

    @Override
    public AlipayOrderResponse requestWithAccount(TaskContext context) throws ApiException {
        return (AlipayOrderResponse) new ApiClient(activity, appId, channel).execute(new HuabeiPaymentRequest(appId, account.uid, token, orderId));
    }
}
