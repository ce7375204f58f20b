package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

/**
 * Handles the token login result. It keeps the token and name so that the retry button can resend
 * the same request.
 */
class LoginResultCallback implements AccountLoginTask2.LoginCallback {

    final String authToken;
    final String accountId;

    final BattleNetLoginActivity owner;

    public LoginResultCallback(BattleNetLoginActivity owner, String authToken, String accountId) {
        this.owner = owner;
        this.authToken = authToken;
        this.accountId = accountId;
    }

    @Override
    public void onSuccess(String message, LoginResponse response) {
        ((LoginIntent2) BattleNetLoginActivity.getIntentData(owner)).returnResult(owner.activity, new LoginResultData(message, response));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        // With no message the error intent is launched directly. With a message, a dialog lets the
        // user retry or return.
        if (TextUtils.isEmpty(message)) {
            StringBuildHelper.launchIntent(((LoginIntent2) BattleNetLoginActivity.getErrorIntentData(owner)), owner.activity);
        } else {
            new AlertDialogBuilder(owner.activity).show(message,
                    owner.activity.getString(R.string.netease_mpay__retry), new RetryClickListener(this),
                    owner.activity.getString(R.string.netease_mpay__return), new ReturnClickListener(this),
                    false);
        }
    }

}
