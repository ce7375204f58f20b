/*
 * Verifies a given token for the current account, sending the device id and the account's uid and
 * token along with that token. Progress is enabled. The result is read as an AlipayOrderResponse,
 * the same response type that RealnameVerifyTask uses.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.login.AccountTokenVerifyRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.core.TaskCallback;

public class TokenVerifyTask extends AccountRequiredTask {

    private String token;

    public TokenVerifyTask(Activity activity, String appId, String channel, String token, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        super.enableProgress();
    }

    @Override
    public AlipayOrderResponse requestWithAccount(TaskContext context) throws ApiException {

        ApiClient client = new ApiClient(activity, appId, channel);
        AccountTokenVerifyRequest request = new AccountTokenVerifyRequest(context.getDeviceData().deviceId, account.uid, account.token, token);

        AlipayOrderResponse response = (AlipayOrderResponse) client.execute(request);
        return response;
    }
}
