package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * 需要已登录账户的任务继承此类。
 */
public abstract class AccountRequiredTask extends Task {

    protected AccountRecord account;
    protected boolean requireUnexpired = false;

    public AccountRequiredTask(Activity activity, String appId, String channel, TaskCallback listener) {
        super(activity, appId, channel, listener);
    }

    public abstract Object requestWithAccount(TaskContext executeContext) throws ApiException;

    /**
     * Loads the account for channel. Throws FixedCodeException with the login-expired message if there
     * is no account, the userId or token is empty, or requireUnexpired is set and the account is
     * expired. Otherwise requestWithAccount sees a valid account.
     */
    @Override
    public final Object execute(TaskContext executeContext) throws ApiException {

        String message = ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again);
        this.account = executeContext.storage.accounts().getAccount(channel);
        if (this.account == null
                || TextUtils.isEmpty(this.account.uid)
                || TextUtils.isEmpty(this.account.token)
                || (requireUnexpired && !account.valid)) {
            throw new ApiException.FixedCodeException(message);
        }

        return requestWithAccount(executeContext);
    }

    /**
     * Opt-in check; it only applies if called before the task executes.
     */
    public AccountRequiredTask requireUnexpired() {
        this.requireUnexpired = true;
        return this;
    }
}
