/*
 * Answers the service rule dialog that MobileSmsCallback shows when a Mobile2 check response is
 * not yet agreed. Agreeing opens the code page with the kept response. The rule link opens the
 * serviceRuleUrl taken from that response, unlike LoginServiceRuleCallback's fixed rule type, and
 * is logged; refusing does nothing here.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.task.ServiceRuleDialog;
import com.netease.mpay.widget.AnalyticsTracker;

class MobileServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final MobileSmsCallback callback;
    final LoginResponseB response;

    public MobileServiceRuleCallback(MobileSmsCallback callback,
                                     LoginResponseB response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onServiceRuleClick() {
        callback.listener.owner.openWebLink(response.serviceRuleUrl);
        AnalyticsTracker.getInstance().logTrackedPage(callback.listener.owner.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        callback.jumpToMobile2Login(response);
    }
}
