/*
 * Routes the result of a password login to one of two owners chosen by the constructor: the mobile
 * login view, or an AccountLoginCallback parent. When parent is set, the view fields are null, so
 * each parent branch returns before the view code is reached. The view path finishes through
 * onLoginResult or a toast plus the failure callback.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.widget.LoginLogTracer;

class PasswordLoginCallback implements AccountLoginTask2.LoginCallback {
    final MobileLoginViewCallback viewCallback;
    final PasswordLoginView.LoginFailureCallback failureCallback;
    final AccountLoginCallback parent;

    public PasswordLoginCallback(MobileLoginViewCallback viewCallback, PasswordLoginView.LoginFailureCallback failureCallback) {
        this.viewCallback = viewCallback;
        this.failureCallback = failureCallback;
        this.parent = null;
    }

    public PasswordLoginCallback(AccountLoginCallback parent) {
        this.viewCallback = null;
        this.failureCallback = null;
        this.parent = parent;
    }

    @Override
    public void onSuccess(String account, LoginResponse loginResponse) {
        // The parent path traces completion and submits the login through parent.owner instead of
        // onLoginResult.
        if (parent != null) {
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
            parent.owner.submitRequest(account, loginResponse);
            return;
        }
        viewCallback.loginActivity.onLoginResult(new LoginResultData(account, loginResponse));
    }

    @Override
    public void onError(TaskCallback.TaskError scene, String hint) {
        if (parent != null) {
            // ERR_FORCE_SMS_LOGIN switches the parent's content to SMS before the hint is shown.
            if (TaskCallback.TaskError.ERR_FORCE_SMS_LOGIN == scene) {
                parent.owner.contentView.switchToSms();
            }
            parent.owner.showToast(hint);
            return;
        }
        viewCallback.loginActivity.toast(hint);
        // The view path shows the hint, then tells the password view that the login failed.
        failureCallback.onFailure();
    }
}
