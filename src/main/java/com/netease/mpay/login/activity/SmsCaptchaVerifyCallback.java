/*
 * Handles the outcome of an SMS login request and closes the resend dialog, if one was given, once
 * it is no longer needed. On success it hands the login response to ActivityTracker with request
 * code 3 and a SmsCaptchaLoginListener for the follow-up result. On failure it goes to the owner's
 * handleLogoutError with the account id.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.intent.SmsCaptchaArgs;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;

class SmsCaptchaVerifyCallback implements AccountLoginTask2.LoginCallback {
    final SmsCaptchaCallback callback;
    /**
     * Null when the code was typed on the screen; set when the login came from the resend dialog.
     */
    final Dialog dialog;

    public SmsCaptchaVerifyCallback(SmsCaptchaCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String accountName, LoginResponse loginResponse) {
        if (dialog != null) {
            dialog.dismiss();
        }
        ActivityTracker.getInstance().handleLoginResponse(callback.owner.activity, ((SmsCaptchaArgs) callback.owner.intentData).getChildIntentData(), accountName, loginResponse, null, 3, new SmsCaptchaLoginListener(this));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String errorMessage) {
        // A retryable error keeps the dialog open so the user can try again from it. Any other
        // error closes it before the error is handled.
        if (dialog != null && !error.isRetryable()) {
            dialog.dismiss();
        }
        callback.owner.handleLogoutError(error, errorMessage, ((SmsCaptchaArgs) callback.owner.intentData).accountId);
    }
}
