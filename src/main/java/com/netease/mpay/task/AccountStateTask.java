package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.SecurityStateRequest;
import com.netease.mpay.server.response.SecurityStateResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Reads the security state of a given account. An account without a token fails with the
 * login-expired message, as an expired one does at the server.
 */
public class AccountStateTask extends Task {
    protected final AccountRecord account;

    public AccountStateTask(Activity activity, String appId, String channel, AccountRecord account, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.account = account;
    }

    @Override
    public SecurityStateResponse execute(TaskContext context) throws ApiException {
        context.setAccount(account);
        if (account == null || TextUtils.isEmpty(account.token)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        return (SecurityStateResponse) new ApiClient(activity, appId, channel).execute(
                new SecurityStateRequest(appId, context.getSession().id, account.uid, account.token));
    }
}
