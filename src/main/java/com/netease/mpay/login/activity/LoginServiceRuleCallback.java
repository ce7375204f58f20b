/*
 * Answers the service rule dialog that SmsCheckCallback shows when a check response is not yet
 * agreed. Agreeing continues to the mobile login page through SmsCheckCallback with the kept
 * response. Tapping the rule opens the fixed mobile service rule and logs it, and refusing does
 * nothing here.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.AnalyticsTracker;

class LoginServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final SmsCheckCallback callback;
    final LoginResponseC response;

    public LoginServiceRuleCallback(SmsCheckCallback callback, LoginResponseC response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onServiceRuleClick() {
        callback.listener.owner.openLinkByType(AppleLoginTask.AppleLoginType.MOBILE_SERVICE_RULE);
        AnalyticsTracker.getInstance().logTrackedPage(callback.listener.owner.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        callback.handleSmsCheck(response);
    }
}
