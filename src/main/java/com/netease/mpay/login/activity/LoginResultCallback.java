/*
 * Receives login task outcomes in one of two modes. In owner mode it serves
 * BattleNetLoginActivity: success returns a LoginResultData to the caller, and errors with a
 * message open a dialog whose buttons use RetryClickListener and ReturnClickListener. In parent
 * mode it serves an AccountLoginCallback: success dismisses any dialog and resubmits through
 * parent.owner.submitRequest. Failures and confirm requests in parent mode toast or launch
 * MobileRelatedLoginActivity and reset the password view.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.RelatedLoginArgs;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.SwitchAccountResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.AccountSwitchTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

/**
 * Handles the token login result. It keeps the token and name so that the retry button can resend
 * the same request. For AccountSwitchTask (parent set), loginDialog is null on the captcha path
 * and holds the open vvc dialog otherwise.
 */
class LoginResultCallback implements AccountLoginTask2.LoginCallback, AccountSwitchTask.SwitchListener {

    /**
     * authToken and accountId are set only in owner mode and are null in parent mode.
     */
    final String authToken;
    final String accountId;

    final BattleNetLoginActivity owner;
    final AccountLoginCallback parent;
    final Dialog loginDialog;

    public LoginResultCallback(BattleNetLoginActivity owner, String authToken, String accountId) {
        this.owner = owner;
        this.authToken = authToken;
        this.accountId = accountId;
        this.parent = null;
        this.loginDialog = null;
    }

    public LoginResultCallback(AccountLoginCallback parent, Dialog loginDialog) {
        this.owner = null;
        this.authToken = null;
        this.accountId = null;
        this.parent = parent;
        this.loginDialog = loginDialog;
    }

    @Override
    public void onSuccess(String message, LoginResponse response) {
        // The parent branch traces success and hands the response to parent.owner.submitRequest.
        // Owner mode returns the result directly.
        if (parent != null) {
            if (null != loginDialog) {
                loginDialog.dismiss();
            }
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
            parent.owner.submitRequest(message, response);
            return;
        }
        ((LoginIntent2) BattleNetLoginActivity.getIntentData(owner)).returnResult(owner.activity, new LoginResultData(message, response));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        // Reads owner, so it works only for callbacks built in owner mode. An empty message goes
        // straight back through launchIntent without a dialog.
        if (TextUtils.isEmpty(message)) {
            StringBuildHelper.launchIntent(((LoginIntent2) BattleNetLoginActivity.getErrorIntentData(owner)), owner.activity);
        } else {
            new AlertDialogBuilder(owner.activity).show(message,
                    owner.activity.getString(R.string.netease_mpay__retry), new RetryClickListener(this),
                    owner.activity.getString(R.string.netease_mpay__return), new ReturnClickListener(this),
                    false);
        }
    }

    @Override
    public void onFailure(TaskCallback.TaskError error, String msg) {
        // A retryable error leaves the dialog open; other errors close it before the toast.
        if (null != loginDialog && !error.isRetryable()) {
            loginDialog.dismiss();
        }
        parent.owner.showToast(msg);
        parent.owner.contentView.showPasswordReset();
    }

    @Override
    public void onNeedsConfirm(SwitchAccountResponse confirmResponse) {
        if (null != loginDialog) {
            loginDialog.dismiss();
        }
        // Request code 1 launches the related-login screen with the confirm response's account id,
        // name and ticket.
        ActivityLauncher.launch(parent.owner.activity, ActivityLauncher.ActivityName.MobileRelatedLoginActivity, new RelatedLoginArgs(parent.owner.getLoginArgs(), confirmResponse.accountId, confirmResponse.accountName, confirmResponse.ticket), null, 1);
        parent.owner.contentView.showPasswordReset();
    }
}
