package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.RelatedLoginArgs;
import com.netease.mpay.server.response.ConfirmResponse;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountSwitchTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.LoginLogTracer;

/**
 * Handles AccountSwitchTask results. loginDialog is null on the captcha path and holds the open
 * vvc dialog otherwise.
 */
class LoginResultCallback implements AccountSwitchTask.LoginCallback {

    final AccountLoginCallback parent;
    final Dialog loginDialog;

    public LoginResultCallback(AccountLoginCallback parent, Dialog loginDialog) {
        this.parent = parent;
        this.loginDialog = loginDialog;
    }

    @Override
    public void onSuccess(final String account, LoginResponse response) {
        if (null != loginDialog) {
            loginDialog.dismiss();
        }
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        parent.owner.submitRequest(account, response);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String msg) {
        // The dialog stays open when the error says it should, so the user can retry inside it.
        // The toast and the state reset happen either way.
        if (null != loginDialog && !error.isRetryable()) {
            loginDialog.dismiss();
        }
        parent.owner.showToast(msg);
        parent.owner.contentView.resetLoginState();
    }

    @Override
    public void onNeedsConfirm(ConfirmResponse confirmResponse) {
        if (null != loginDialog) {
            loginDialog.dismiss();
        }
        // A required confirmation moves to the related-login page, carrying the account id, name
        // and ticket from the response.
        ActivityLauncher.launch(parent.owner.activity, ActivityLauncher.ActivityName.MobileRelatedLoginActivity, new RelatedLoginArgs(parent.owner.getLoginArgs(), confirmResponse.accountId, confirmResponse.accountName, confirmResponse.ticket), null, 1);
        parent.owner.contentView.resetLoginState();
    }
}
