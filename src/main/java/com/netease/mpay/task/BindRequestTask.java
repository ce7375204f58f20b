/*
 * Sends appId, user id and token code as a BindRequest without a session. The server's LoginInfo
 * is returned unchanged as the task result, through the TaskCallback given to the base class.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.BindRequest;
import com.netease.mpay.server.response.LoginInfo;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class BindRequestTask extends Task {

    private String userId;
    private String token;

    public BindRequestTask(Activity activity, String appId, String channel, String userId, String genTokenCode, TaskCallback callback) {
        super(activity, appId, channel, callback);
        // No session is needed, because execute never reads runContext.getSession(); the request
        // uses only appId and the constructor arguments.
        skipSession();
        this.userId = userId;
        this.token = genTokenCode;
    }

    @Override
    public LoginInfo execute(TaskContext runContext) throws ApiException {
        ApiClient client = new ApiClient(activity, appId, channel);
        return (LoginInfo) client.execute(new BindRequest(appId, userId, token));
    }
}
