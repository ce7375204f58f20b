/*
 * Receives the MobileCheckTask result from the index page and opens the mobile login page with the
 * checked number. If the response has not been agreed, a service rule dialog is shown first, and
 * LoginServiceRuleCallback calls handleSmsCheck back on agreement. Failures go to the owner's
 * handleLogoutError.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class SmsCheckCallback implements TaskCallback {

    final LoginViewListener listener;
    final String phone;

    public SmsCheckCallback(LoginViewListener listener, String phone) {
        this.listener = listener;
        this.phone = phone;
    }

    void handleSmsCheck(LoginResponseC response) {
        // Launches MobileLoginActivity with plain LoginArgs holding the child intent data, phone,
        // LOGIN mode and response; null and 6 are passed as they stand.
        ActivityLauncher.launch(listener.owner.activity, ActivityLauncher.ActivityName.MobileLoginActivity,
                new LoginArgs(listener.owner.getLoginIntentData().getChildIntentData(),
                        phone, null, LoginArgs.Mode.LOGIN, response), null,
                Integer.valueOf(6));
    }

    @Override
    public void onFailure(TaskError error, String message) {
        listener.owner.handleLogoutError(error, message, null);
    }

    @Override
    public void onSuccess(Object responseValue) {
        // The cast assumes the check task reports a LoginResponseC.
        handleSmsResult((LoginResponseC) responseValue);
    }

    public void handleSmsResult(LoginResponseC response){
        if (response.serviceRuleAgreed) {
            handleSmsCheck(response);
        }else {
            new ServiceRuleDialog(listener.owner.activity, new LoginServiceRuleCallback(this, response)).show();
        }
    }
}
