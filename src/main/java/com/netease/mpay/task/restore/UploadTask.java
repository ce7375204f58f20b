package com.netease.mpay.task.restore;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.restore.DeviceUploadRequest;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Uploads this device's login data (guest id and saved accounts, as JSON) for a later recovery.
 */
public class UploadTask extends Task {
    private final String data;

    public UploadTask(Activity activity, String appId, String channel, String data, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.data = data;
        enableBackground();
    }

    @Override
    public Void execute(TaskContext context) throws ApiException {
        new ApiClient(activity, appId, channel).execute(new DeviceUploadRequest(context.getDeviceData(), data));
        return null;
    }
}
