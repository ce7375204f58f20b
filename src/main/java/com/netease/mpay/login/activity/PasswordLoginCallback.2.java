package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.LoginLogTracer;

/**
 * Handles password login results. Success forwards the account and response to the page.
 */
class PasswordLoginCallback implements AccountLoginTask2.LoginCallback {

    final AccountLoginCallback parent;

    public PasswordLoginCallback(AccountLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(String account, LoginResponse response) {
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        parent.owner.submitRequest(account, response);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String msg) {
        // This error switches the view to SMS login. The message is shown for every failure.
        if (TaskCallback.TaskError.ERR_FORCE_SMS_LOGIN == error) {
            parent.owner.contentView.showSmsLogin();
        }
        parent.owner.showToast(msg);
    }

}
