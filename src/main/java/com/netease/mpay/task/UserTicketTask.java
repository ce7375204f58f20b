package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.UrsLoginTicketRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * The login ticket of the current account (the reply's data), from the account's stored ticket
 * unless skipCache() asks the server for a fresh one.
 */
public class UserTicketTask extends AccountRequiredTask {
    private boolean useCache = true;

    public UserTicketTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
    }

    public UserTicketTask skipCache() {
        useCache = false;
        return this;
    }

    @Override
    public AlipayOrderResponse requestWithAccount(TaskContext context) throws ApiException {
        if (useCache && !TextUtils.isEmpty(account.ticket)) {
            return new AlipayOrderResponse(account.ticket);
        }
        return (AlipayOrderResponse) new ApiClient(activity, appId, channel)
                .execute(new UrsLoginTicketRequest(context.getDeviceData().deviceId, account.uid, account.token));
    }
}
