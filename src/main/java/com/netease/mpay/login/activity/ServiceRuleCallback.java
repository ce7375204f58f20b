/*
 * Handles the buttons of the service rule dialog shown by MobileCheckCallback, keeping the check
 * response so that agreeing can open mobile login with it.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.AnalyticsTracker;

class ServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final MobileCheckCallback owner;
    final LoginResponseC response;

    public ServiceRuleCallback(MobileCheckCallback owner, LoginResponseC response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void onServiceRuleClick() {
        // Viewing the rule opens its link and logs a service_rule page; it does not decide the
        // dialog's outcome.
        owner.viewCallback.loginActivity.openLinkByType(AppleLoginTask.AppleLoginType.MOBILE_SERVICE_RULE);
        AnalyticsTracker.getInstance().logTrackedPage(owner.viewCallback.loginActivity.activity,
                "service_rule");
    }

    @Override
    public void onAgree() {
        MobileCheckCallback.openMobileLoginFor(owner, response);
    }

    /**
     * Refusing does nothing, so the mobile login page is not opened.
     */
    @Override
    public void onRefuse() {

    }
}
