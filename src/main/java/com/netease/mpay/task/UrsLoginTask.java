/*
 * Looks up the mobiles related to a URS account, sending only the app id and the account name, so
 * unlike the account-required tasks it needs no stored login. Retry is enabled, and the result is
 * read as a related-mobiles response.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.login.UrsLoginRequest;
import com.netease.mpay.server.response.urslogin.UrsRelatedMobilesResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class UrsLoginTask extends Task {


    private String ursAccount;

    public UrsLoginTask(Activity activity, String appId, String channel, String ursAccount, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.ursAccount = ursAccount;
        super.enableRetry();
    }

    @Override
    public UrsRelatedMobilesResponse execute(TaskContext context) throws ApiException {

        ApiClient client = new ApiClient(activity, appId, channel);
        UrsLoginRequest request = new UrsLoginRequest(appId, ursAccount);
        UrsRelatedMobilesResponse response = (UrsRelatedMobilesResponse) client.execute(request);
        return response;
    }
}
