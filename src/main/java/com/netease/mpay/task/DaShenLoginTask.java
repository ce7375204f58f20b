package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.DaShenAuthRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.Task;

/**
 * Gets the authorization request a login through the partner community app starts with
 * (AlipayOrderResponse.data; empty when the channel is closed).
 */
public class DaShenLoginTask extends Task {

    public DaShenLoginTask(Activity activity, String appId, TaskCallback callback) {
        super(activity, appId, null, callback);
        requireSession();
        enableProgress();
    }

    @Override
    public AlipayOrderResponse execute(TaskContext context) throws ApiException {
        return (AlipayOrderResponse) new ApiClient(activity, appId, channel).execute(new DaShenAuthRequest(appId, context.getSession().id));
    }
}
