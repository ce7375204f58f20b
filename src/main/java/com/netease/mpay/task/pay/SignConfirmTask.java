package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.signpay.SignConfirmRequest;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Pays an order under the auto-renewal already signed; succeeds with no data. The caller shows
 * the error itself.
 */
public class SignConfirmTask extends AccountRequiredTask {
    private final String orderId;

    public SignConfirmTask(Activity activity, String appId, String channel, String orderId, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.orderId = orderId;
        enableProgress();
        withoutErrorToast();
    }

    @Override
    public Object requestWithAccount(TaskContext context) throws ApiException {
        new ApiClient(activity, appId, channel)
                .execute(new SignConfirmRequest(appId, orderId, context.getSession().id, account.token));
        return null;
    }
}
