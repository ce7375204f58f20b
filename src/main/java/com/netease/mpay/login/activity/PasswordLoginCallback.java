package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.PasswordLoginView;

/**
 * Routes the account login outcome back to the activity. Success goes through onLoginResult so the
 * welcome window and callback path run.
 */
class PasswordLoginCallback implements AccountLoginTask2.LoginCallback {
    final MobileLoginViewCallback viewCallback;
    final PasswordLoginView.LoginFailureCallback failureCallback;

    public PasswordLoginCallback(MobileLoginViewCallback viewCallback, PasswordLoginView.LoginFailureCallback failureCallback) {
        this.viewCallback = viewCallback;
        this.failureCallback = failureCallback;
    }

    @Override
    public void onSuccess(String account, LoginResponse loginResponse) {
        viewCallback.loginActivity.onLoginResult(new LoginResultData(account, loginResponse));
    }

    @Override
    public void onError(TaskCallback.TaskError scene, String hint) {
        // The hint is toasted first, then the view is told the attempt failed.
        viewCallback.loginActivity.toast(hint);
        failureCallback.onFailure();
    }
}
