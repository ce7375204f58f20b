/*
 * Queries the sign-pay state of the current account, using its uid and token. A foreground task
 * enables retry, while any other runs in background mode; no task gets both.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.pay.signpay.SignPayRequest;
import com.netease.mpay.server.response.SignQueryResponse;
import com.netease.mpay.task.core.TaskCallback;

public class SignPayTask extends AccountRequiredTask {

    public SignPayTask(Activity activity, String appId, String channel, boolean foreground, TaskCallback callback) {
        super(activity, appId, channel, callback);

        if (foreground) {
            enableRetry();
        } else {
            enableBackground();
        }

    }

    @Override
    public SignQueryResponse requestWithAccount(TaskContext context) throws ApiException {

        ApiClient client = new ApiClient(activity, appId, channel);
        SignPayRequest request = new SignPayRequest(context.getDeviceData().deviceId, account.uid, account.token);
        SignQueryResponse response = (SignQueryResponse) client.execute(request);
        return response;
    }
}
