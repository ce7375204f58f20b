/*
 * Sends a mobile authorization request for the stored account. AccountRequiredTask.execute loads
 * and checks the account before requestWithAccount runs, and the reply is cast to
 * MobileUploadResponse.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.MobileAuthRequest;
import com.netease.mpay.server.response.MobileUploadResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

import java.util.HashMap;
import java.util.Map;

public class MobileAuthTask extends AccountRequiredTask {

    private int snsType;
    private Map params;

    public MobileAuthTask(Activity activity, String appId, String channel, TaskCallback listener) {
        super(activity, appId, channel, listener);
        params = new HashMap();
        enableProgress();
    }

    /**
     * Without this call, snsType stays 0 and params stays empty, so the request carries no sns
     * entry.
     */
    public MobileAuthTask setMobileSns(String sns) {
        this.snsType = 1;
        this.params.put("snsapi_mobile", sns);
        return this;
    }

    @Override
    public MobileUploadResponse requestWithAccount(TaskContext executeContext) throws ApiException {
        // The session id and key come from the task context; uid and token come from the account
        // that execute has already checked.
        MobileAuthRequest request = new MobileAuthRequest(appId, executeContext
                .getSession().id, account.uid, account.token
                , executeContext.getSession().key
                , snsType, params);
        return (MobileUploadResponse) new ApiClient(activity, appId, channel).execute(request);
    }
}
