/*
 * Handles the account index page's actions for MobileLoginActivity2 and starts the task each one
 * needs. A typed mobile goes through MobileCheckTask to SmsCheckCallback. "Login other" reruns the
 * one-pass prefetch into OnePassLoginCallback, and a one-pass login runs OnePassLoginTask into
 * RelatedLoginCallback2. All of these reach the page back through owner, whose storage and config
 * fields are filled before the index is shown.
 */
package com.netease.mpay.login.activity;

import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.module.SettingsWithLists;
import com.netease.mpay.task.ApiPrefetchMobileTask;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.MobileCheckTask;
import com.netease.mpay.view.content.AccountIndexContent;
import com.netease.mpay.view.widget.InputChecker;
import com.netease.mpay.widget.AnalyticsTracker;

class LoginViewListener implements AccountIndexContent.AccountIndexListener {

    final MobileLoginActivity2 owner;

    public LoginViewListener(MobileLoginActivity2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAccountSelected(String mobile) {
        // An invalid number stops here with a toast, and no request is sent.
        if (InputChecker.isInvalidMobile(mobile)) {
            owner.showToast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            // The callback keeps the mobile so that the next page can be launched with it; false
            // is passed to the task as it stands.
            new MobileCheckTask(owner.activity, owner.getLoginIntentData().getGameId(), owner.getLoginIntentData().getUserType(), mobile,
                    false, new SmsCheckCallback(this, mobile)).execute();
        }
    }

    @Override
    public void onLoginOther() {
        // Records 7 as the last login type before prefetching. The result goes to
        // OnePassLoginCallback, which either shows the one-pass option or toasts a failure.
        SdkContext.getInstance().setLastLogin(7, false);
        new ApiPrefetchMobileTask(owner.activity, owner.getLoginIntentData().getGameId(), 5,
                new OnePassLoginCallback(this)).tryCachedPrefetch(false, false);
    }

    @Override
    public void onRuleChecked(boolean agree) {
        SettingsWithLists settings = owner.getAccountStorage().getGameStorage().getCustomData();
        // 1 stores agreement and 2 stores refusal. The custom data is read, changed and saved back
        // whole, so its other fields are kept.
        settings.status = agree ? 1 : 2;
        owner.getAccountStorage().getGameStorage().saveCustomData(settings);

        AnalyticsTracker.getInstance().logTrackedPage(owner.activity, agree ? "agree" : "disagree");
    }

    @Override
    public void onClose() {
        owner.openNextStep();
    }

    @Override
    public void onBack() {
        owner.goBack();
    }

    @Override
    public void onError(String text) {
        owner.showToast(text);
    }

    @Override
    public void openServiceRule() {
        // Rule links are chosen by AppleLoginType. Only openProtocol opens a URL supplied by the
        // view.
        owner.openLinkByType(AppleLoginTask.AppleLoginType.MOBILE_SERVICE_RULE);
        AnalyticsTracker.getInstance().logTrackedPage(owner.activity, "service_rule");
    }

    @Override
    public void openPrivacyRule() {
        owner.openLinkByType(AppleLoginTask.AppleLoginType.GLOBAL_PRIVACY_RULE);
        AnalyticsTracker.getInstance().logTrackedPage(owner.activity, "privacy_rule");
    }

    @Override
    public void openProtocol(String url) {
        owner.openWebLink(url);
        AnalyticsTracker.getInstance().logTrackedPage(owner.activity, "other_rule");
    }

    @Override
    public boolean hasPendingAction() {
        // Always false, so this page never reports an action waiting.
        return false;
    }

    /**
     * Not an override: true only while a prefetch result for this game id is still valid.
     */
    public boolean canOnePassLogin() {
        return ApiPrefetchMobileTask.hasValidPrefetch(owner.activity, owner.getLoginIntentData().getGameId());
    }

    @Override
    public void loadAccountIcon(ImageView imageView) {
        // The icon comes from account info 7 of the server api loaded for this game.
        ServerApi.load(owner.activity, owner.getLoginIntentData().getGameId()).getAccountInfo(7).loadIcon(owner.activity, owner.getLoginIntentData().getGameId(), imageView);
    }

    @Override
    public void onLogin(String mobile) {
        // A related-account result opens another page, success submits the login, and an error
        // sends the index back to its first page.
        new OnePassLoginTask(owner.activity, owner.getLoginIntentData().getGameId(), owner.getLoginIntentData().getUserType(),
                owner.getLoginIntentData().getLoginParams(), false, mobile, 5, new RelatedLoginCallback2(this)).execute();
    }
}
