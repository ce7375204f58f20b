/*
 * Fallback for login errors that ActivityTracker leaves unhandled. It shows an alert carrying the
 * error message and a login-again button wired to LoginAgainDialogListener.
 */
package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.ViewUtils;

class LoginAgainPrompt implements ActivityTracker.LoginErrorHandler {

    final RealnameSubmitCallback submit;
    final String message;

    public LoginAgainPrompt(RealnameSubmitCallback submit, String message) {
        this.submit = submit;
        this.message = message;
    }

    @Override
    public void onUnhandled() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // The alert attaches to the activity ActivityTracker currently tracks, not to
        // api.activity, and is skipped when that activity is finishing.
        if (ViewUtils.isFinishing(activity)) {
            return;
        }

        new AlertDialogBuilder(activity).showAlert(message,
                ResourceUtils.getString(submit.api.activity, R.string.netease_mpay__login_again),
                new LoginAgainDialogListener(this));
    }
}
