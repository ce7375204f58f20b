/*
 * Sends a real-name request for the given user id and token together with the current session id,
 * and returns the RealNameResponse. The constructor turns on the progress display and automatic
 * retry.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.realname.RealNameRequest;
import com.netease.mpay.server.response.RealNameResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class RealNameTask extends Task {

    private String userId;
    private String token;

    public RealNameTask(Activity activity, String appId, String channel, String userId, String token, TaskCallback listener) {
        super(activity, appId, channel, listener);
        this.userId = userId;
        this.token = token;
        enableProgress();
        enableAutoRetry();
    }

    @Override
    public RealNameResponse execute(TaskContext executeContext) throws ApiException {

        // The ids come from the constructor, not from a stored account, so no account check runs
        // first.
        return (RealNameResponse) new ApiClient(activity, appId, channel).execute(
                new RealNameRequest(executeContext.getSession().id,
                        userId, token)
        );
    }
}
