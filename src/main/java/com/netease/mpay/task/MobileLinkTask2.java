/*
 * Requests a mobile link for the saved account. It sends the inherited account's uid and token
 * with the session id and returns the raw JSONObject response. The constructor's requireSession
 * call is needed so that context.getSession() is set.
 */
package com.netease.mpay.task;

import android.app.Activity;

import org.json.JSONObject;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.mobilelink.MobileLinkRequest;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/*
 * 使用已保存账号请求 mobilelink 链接
 */
public class MobileLinkTask2 extends AccountRequiredTask {

    public MobileLinkTask2(Activity activity, String gameId, String loginFrom, TaskCallback listener) {
        super(activity, gameId, loginFrom, listener);
        requireSession();
    }

    @Override
    public JSONObject requestWithAccount(final Task.TaskContext context) throws ApiException {
        JSONObject response = (JSONObject) new ApiClient(activity, appId, channel).execute(new MobileLinkRequest(context.getSession().id, account.uid, account.token));
        return response;
    }
}
