package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.MobileCheckRequest;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Checks a mobile number for an SMS-code login (type 7) and has the server send the code; the
 * reply tells whether the service rules are agreed. bind marks a check made to bind the guest
 * account to the number.
 */
public class MobileCheckTask extends Task {
    private final String mobile;
    private final boolean bind;

    public MobileCheckTask(Activity activity, String appId, String channel, String mobile, boolean bind, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.mobile = mobile;
        this.bind = bind;
    }

    int loginType() {
        return 7;
    }

    @Override
    public Object execute(TaskContext context) throws ApiException {
        return new ApiClient(activity, appId, channel)
                .execute(new MobileCheckRequest(context.getSession().id, mobile, loginType(), bind));
    }
}
