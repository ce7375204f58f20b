package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.CloudDataRequest;
import com.netease.mpay.task.core.TaskCallback;

import java.util.ArrayList;

/**
 * Reads ahead the current account's cloud play history, or stores its cloud state, in the
 * background; the result is the ids of the entries concerned.
 */
public class CloudDataTask extends AccountRequiredTask {

    public enum Type {
        PREFETCH_HISTORY,
        UPLOAD_STATE
    }

    private final Type type;

    public CloudDataTask(Activity activity, String appId, String channel, Type type, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.type = type;
        requireSession();
        enableBackground();
    }

    @Override
    public ArrayList requestWithAccount(TaskContext context) throws ApiException {
        return (ArrayList) new ApiClient(activity, appId, channel).execute(
                new CloudDataRequest(context.getSession().id, account.uid, account.token, type == Type.UPLOAD_STATE));
    }
}
