package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.realname.FaceUploadRequest;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Reports a finished face check of a real-name check to the address the server gave for it.
 */
public class UploadTask extends Task {

    public interface UploadCallback extends TaskCallback<Object> {
    }

    private final String userId;
    private final String token;
    private final String url;
    private final String bizLogId;
    private final String faceId;

    public UploadTask(Activity activity, String appId, String channel, String userId, String token, String url,
                      String bizLogId, String faceId, UploadCallback callback) {
        super(activity, appId, channel, callback);
        this.userId = userId;
        this.token = token;
        this.url = url;
        this.bizLogId = bizLogId;
        this.faceId = faceId;
        enableProgress();
        withoutErrorToast();
    }

    @Override
    public Object execute(TaskContext context) throws ApiException {
        return new ApiClient(activity, appId, channel).execute(
                new FaceUploadRequest(context.getDeviceData().deviceId, userId, token, url, bizLogId, faceId));
    }
}
