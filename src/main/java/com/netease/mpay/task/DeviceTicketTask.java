package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.DeviceTicketRequest;
import com.netease.mpay.task.core.TaskCallback;

/**
 * The ticket of the current account's login on this device (a String).
 */
public class DeviceTicketTask extends AccountRequiredTask {

    public DeviceTicketTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
        requireSession();
    }

    @Override
    public String requestWithAccount(TaskContext context) throws ApiException {
        return (String) new ApiClient(activity, appId, channel)
                .execute(new DeviceTicketRequest(context.getSession().id, account.uid, account.token));
    }
}
