/*
 * Exchanges a Weixin code for sign info through the API client, sending the id of the task
 * context's session with the code. The result goes back through the Task machinery to the
 * callback. setNoRetry turns off retry and returns the task for chaining.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.WeixinSignInfoRequest;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches sign info for a Weixin code. The result is cast, so the request must yield a
 * WeixinSignInfo.
 */
public class WeixinSignInfoTask extends Task {

    private String code;

    public WeixinSignInfoTask(Activity activity, String appId, String channel, String code, TaskCallback cb) {
        super(activity, appId, channel, cb);

        this.code = code;
    }

    @Override
    public WeixinSignInfo execute(TaskContext params) throws ApiException {
        // The context must carry a session, because its id is sent along with the code.
        return (WeixinSignInfo) new ApiClient(activity, appId, channel)
                .execute(new WeixinSignInfoRequest(params.getSession().id, code));
    }

    /**
     * Call this before the task starts so that the retry setting takes effect for the run.
     */
    public WeixinSignInfoTask setNoRetry() {
        super.disableRetry();
        return this;
    }
}
