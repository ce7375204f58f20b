/*
 * Receives the result of a mobile check task and opens the mobile login page for the checked
 * phone, asking for agreement to the service rule first when the response says it has not been
 * given. ServiceRuleCallback re-enters through openMobileLoginFor once the user agrees. Failures
 * are shown as a toast on the owning MobileLoginActivity.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class MobileCheckCallback implements TaskCallback {
    final MobileLoginViewCallback viewCallback;
    /**
     * The number the check ran for, kept so the login page opens already holding it.
     */
    final String phone;

    public MobileCheckCallback(MobileLoginViewCallback viewCallback, String phone) {
        this.viewCallback = viewCallback;
        this.phone = phone;
    }

    /**
     * Static entry through which ServiceRuleCallback reaches the private openMobileLogin.
     */
    public static void openMobileLoginFor(MobileCheckCallback callback, LoginResponseC response) {
        callback.openMobileLogin(response);
    }

    // The service rule has to be accepted before the mobile login page opens
    public void handleMobileCheck(LoginResponseC response) {
        if (response.serviceRuleAgreed) {
            openMobileLogin(response);
        } else {
            // The dialog's callback keeps both this object and the response, so agreeing later
            // opens the page with the same data.
            ServiceRuleDialog dialog = new ServiceRuleDialog(viewCallback.loginActivity.activity,
                    new ServiceRuleCallback(this, response));
            dialog.show();
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The cast expects the task to hand over a LoginResponseC; any other type throws
        // ClassCastException.
        handleMobileCheck((LoginResponseC) data);
    }

    private void openMobileLogin(LoginResponseC response) {
        // Launches MobileLoginActivity in LOGIN mode with the child intent data, the phone and the
        // check response; the third LoginArgs argument is null.
        ActivityLauncher.launch(viewCallback.loginActivity.activity,
                ActivityLauncher.ActivityName.MobileLoginActivity,
                new LoginArgs(viewCallback.loginActivity.intentData.getChildIntentData(),
                        phone,
                        null,
                        LoginArgs.Mode.LOGIN,
                        response), null, 9);
    }

    @Override
    public void onFailure(TaskCallback.TaskError scene, String hint) {
        // A failed check only shows the hint; no page is opened.
        viewCallback.loginActivity.toast(hint);
    }
}
