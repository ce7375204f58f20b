package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.SessionTokenRequest;
import com.netease.mpay.storage.module.SessionToken;
import com.netease.mpay.task.core.TaskCallback;

/**
 * The current account's session token: the stored one while it is valid, else a new one from the
 * server, stored for the account.
 */
public class SessionTokenTask extends AccountRequiredTask {

    public SessionTokenTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
        requireSession();
    }

    @Override
    public SessionToken requestWithAccount(TaskContext context) throws ApiException {
        SessionToken session = context.storage.sessions().getToken(account.uid);
        if (session.isValid()) {
            return session;
        }
        session = (SessionToken) new ApiClient(activity, appId, channel)
                .execute(new SessionTokenRequest(context.getSession().id, account.uid, account.token));
        context.storage.sessions().saveToken(account.uid, session);
        return session;
    }
}
