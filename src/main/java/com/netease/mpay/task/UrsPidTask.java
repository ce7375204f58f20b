package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.UrsPidRequest;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * The game's product id at the mail account service (a String).
 */
public class UrsPidTask extends Task {

    public UrsPidTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
        requireSession();
    }

    @Override
    public String execute(TaskContext context) throws ApiException {
        return (String) new ApiClient(activity, appId, channel).execute(new UrsPidRequest(appId, context.getSession().id));
    }
}
