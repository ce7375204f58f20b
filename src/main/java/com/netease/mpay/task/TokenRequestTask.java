/*
 * Runs a single server query without a session and passes the response to the TaskCallback given
 * to the base class. The constructor only stores its arguments, keeping genTokenCode as the token
 * field.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.ExternalQrCodeQueryRequest;
import com.netease.mpay.server.response.ExternalQrCodeQueryResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Sends appId, account id, login channel and a token code to the server and returns its
 * ExternalQrCodeQueryResponse as is.
 */
public class TokenRequestTask extends Task {

    private String accountId;
    private String loginChannel;
    private String token;

    public TokenRequestTask(Activity activity, String appId, String channel, String accountId, String loginChannel,
                            String genTokenCode, TaskCallback callback) {
        super(activity, appId, channel, callback);
        // No session is needed, since none of the request fields come from runContext.
        skipSession();
        this.accountId = accountId;
        this.loginChannel = loginChannel;
        this.token = genTokenCode;
    }

    @Override
    public ExternalQrCodeQueryResponse execute(TaskContext runContext) throws ApiException {
        // A new ApiClient is created on each execute, and its result is cast to the query response
        // type.
        ApiClient client = new ApiClient(activity, appId, channel);
        return (ExternalQrCodeQueryResponse) client.execute(new ExternalQrCodeQueryRequest(appId, accountId, loginChannel, token));
    }
}
