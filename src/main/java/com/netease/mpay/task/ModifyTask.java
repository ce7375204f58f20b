package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.realname.VerifyAlipayRequest;
import com.netease.mpay.server.response.AlipayRealnameResult;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Sets an account's real name from an Alipay identity check: the Alipay app id and the auth code
 * the Alipay app returned, with the account's id and token.
 */
public class ModifyTask extends Task {
    private final String userId;
    private final String token;
    private final String alipayAppId;
    private final String authCode;

    public ModifyTask(Activity activity, String appId, String channel, String userId, String token, String alipayAppId,
                      String authCode, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.userId = userId;
        this.token = token;
        this.alipayAppId = alipayAppId;
        this.authCode = authCode;
        enableProgress();
    }

    @Override
    public AlipayRealnameResult execute(TaskContext context) throws ApiException {
        return (AlipayRealnameResult) new ApiClient(activity, appId, channel).execute(
                new VerifyAlipayRequest(context.getDeviceData().deviceId, userId, token, alipayAppId, authCode));
    }
}
