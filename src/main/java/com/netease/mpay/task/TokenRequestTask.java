package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.TokenRequest;
import com.netease.mpay.server.response.TokenResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Sends appId, account id, login channel and a token code to the server and returns its
 * TokenResponse as is.
 */
public class TokenRequestTask extends Task {

    private String accountId;
    private String loginChannel;
    private String token;

    public TokenRequestTask(Activity activity, String appId, String channel, String accountId, String loginChannel,
                            String genTokenCode, TaskCallback callback) {
        super(activity, appId, channel, callback);
        // execute never reads the session, so none is set up.
        skipSession();
        this.accountId = accountId;
        this.loginChannel = loginChannel;
        this.token = genTokenCode;
    }

    @Override
    public TokenResponse execute(TaskContext runContext) throws ApiException {
        ApiClient client = new ApiClient(activity, appId, channel);
        return (TokenResponse) client.execute(new TokenRequest(appId, accountId, loginChannel, token));
    }
}
