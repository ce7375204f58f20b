package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.signpay.SignUrlRequest;
import com.netease.mpay.server.response.SignUrlResp;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches the web page that signs the auto-renewal with one sign method (for an order when
 * setOrderId names one). The caller shows the error itself.
 */
public class SignUrlTask extends AccountRequiredTask {
    private final String methodId;
    private String orderId;

    public SignUrlTask(Activity activity, String appId, String channel, String methodId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.methodId = methodId;
        enableProgress();
        withoutErrorToast();
    }

    public SignUrlTask setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    @Override
    public SignUrlResp requestWithAccount(TaskContext context) throws ApiException {
        return (SignUrlResp) new ApiClient(activity, appId, channel)
                .execute(new SignUrlRequest(appId, methodId, orderId, context.getSession().id, account.token));
    }
}
