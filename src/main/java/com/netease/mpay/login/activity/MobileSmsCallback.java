/*
 * Receives the Mobile2CheckTask result from the entry page and decides whether the code page opens
 * now or after service rule agreement. A success value is cast to LoginResponseB. If its rule is
 * already agreed, the code page is launched directly; otherwise a ServiceRuleDialog asks first and
 * calls jumpToMobile2Login back on agreement. Failures go to the owner's handleLogoutError.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.intent.Mobile2LoginArgs;
import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.task.core.TaskCallback;

class MobileSmsCallback implements TaskCallback {

    final MobileViewListener listener;
    final String phone;

    public MobileSmsCallback(MobileViewListener listener, String phone) {
        this.listener = listener;
        this.phone = phone;
    }

    void jumpToMobile2Login(LoginResponseB response) {
        // Launches Mobile2LoginActivity with the child intent data, the checked phone, LOGIN mode
        // and the response. The response is what gives the new page's args non-null options; null
        // and 6 are passed as they stand.
        ActivityLauncher.launch(listener.owner.activity, ActivityLauncher.ActivityName.Mobile2LoginActivity,
                new Mobile2LoginArgs(listener.owner.getLoginIntentData().getChildIntentData(),
                        phone, null, LoginArgs.Mode.LOGIN, response), null,
                Integer.valueOf(6));
    }

    @Override
    public void onFailure(TaskError error, String message) {
        listener.owner.handleLogoutError(
                error, message,
                null);
    }

    @Override
    public void onSuccess(Object responseValue) {
        // The cast assumes the check task reports a LoginResponseB.
        handleSmsResult((LoginResponseB) responseValue);
    }

    public void handleSmsResult(LoginResponseB responseB) {
        if (responseB.serviceRuleAgreed) {
            jumpToMobile2Login(responseB);
        } else {
            new ServiceRuleDialog(listener.owner.activity,
                    new MobileServiceRuleCallback(this, responseB)).show();
        }
    }
}
