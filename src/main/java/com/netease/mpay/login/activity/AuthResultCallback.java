/*
 * Receives the outcome of the account login task that MAuthLoginActivity starts with an auth code.
 * On success, it passes the token and server response back through the owner's login intent as a
 * LoginResultData. On error, it shows the task's message in a dialog offering retry or return,
 * each handled by a listener built around this callback.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;

class AuthResultCallback implements AccountLoginTask2.LoginCallback {

    final MAuthLoginActivity owner;
    final String code;

    public AuthResultCallback(MAuthLoginActivity owner, String code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void onSuccess(String accessToken, LoginResponse response) {
        ((LoginIntent2) owner.currentIntentData()).returnResult(owner.activity, new LoginResultData(accessToken, response));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        // The failed task's message is shown as is. Both listeners get this callback, so they can
        // reach its owner and code fields.
        new AlertDialogBuilder(owner.activity).show(message, owner.activity.getString(R.string.netease_mpay__retry),
                new RetryClickListener(this), owner.activity.getString(R.string.netease_mpay__return),
                new ReturnClickListener(this), false);
    }

}
