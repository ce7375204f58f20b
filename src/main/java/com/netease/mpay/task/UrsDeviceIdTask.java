package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.UrsDeviceIdRequest;
import com.netease.mpay.server.response.UrsDeviceIdResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Gets this device's registration at the mail account service (UrsDeviceIdResponse).
 */
public class UrsDeviceIdTask extends Task {

    public UrsDeviceIdTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
        requireSession();
    }

    @Override
    public UrsDeviceIdResponse execute(TaskContext context) throws ApiException {
        return (UrsDeviceIdResponse) new ApiClient(activity, appId, channel).execute(new UrsDeviceIdRequest(appId, context.getSession().id));
    }
}
