package com.netease.mpay.task.restore;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.restore.DeviceRecoveryRequest;
import com.netease.mpay.server.response.restore.RecoveryResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches the login data this device uploaded before (its guest id and saved accounts).
 */
public class RecoveryTask extends Task {

    public RecoveryTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
    }

    @Override
    public RecoveryResponse execute(TaskContext context) throws ApiException {
        return (RecoveryResponse) new ApiClient(activity, appId, channel).execute(new DeviceRecoveryRequest(context.getDeviceData()));
    }
}
