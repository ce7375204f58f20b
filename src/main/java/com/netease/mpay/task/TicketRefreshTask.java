/*
 * Refreshes a login ticket for a stored account. execute loads the account for userId and records
 * it in the run context. It fails with the login-expired message when the account is missing or
 * has no token. Otherwise it sends the session id, token, fromLocal flag and extra string, and
 * returns the DoulinkAuthResponse unchanged.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.RefreshTicketRequest;
import com.netease.mpay.server.response.DoulinkAuthResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class TicketRefreshTask extends Task {

    private final String userId;
    private final boolean fromLocal;
    private final String extra;

    public TicketRefreshTask(Activity activity, String appId, String channel,
                             String userId, boolean fromLocal, String extra, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.userId = userId;
        this.fromLocal = fromLocal;
        this.extra = extra;
        // The task is marked for background running and needs a session, whose id goes into the
        // request.
        enableBackground();
        requireSession();
    }

    @Override
    public DoulinkAuthResponse execute(TaskContext runContext) throws ApiException {
        AccountRecord account = runContext.storage.accounts().getAccount(userId);
        // The account is set on the context before the check, so the context holds null when the
        // lookup finds nothing.
        runContext.setAccount(account);
        if (account == null || TextUtils.isEmpty(account.token)) {
            throw new ApiException.MessageException().setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));

        }

        ApiClient client = new ApiClient(activity, appId, channel);
        DoulinkAuthResponse refreshResponse = (DoulinkAuthResponse)client.execute(new RefreshTicketRequest(runContext.getSession().id, account.token, fromLocal, extra));

        return refreshResponse;
    }
}
