/*
 * Carries URS login view events to a UrsLoginActivity. Format-error and hint events become toasts
 * built from templates for account type 1. queryRelatedMobiles runs UrsLoginTask with an
 * EmailRelatedMobileCallback. sendSmsCode runs SmsSendTask with an SmsSendCallback in URS form
 * mode. loginWithUrsAccount starts the login with no ticket and no loading dialog. Game id and
 * user type are read from the activity's intentData through its static getters.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.AccountUtils;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.task.UrsLoginTask;
import com.netease.mpay.view.content.UrsLoginView;
import com.netease.mpay.view.subview.UrsLoginFormView;

class UrsLoginListener implements UrsLoginView.UrsLoginViewListener {
    final UrsLoginActivity loginActivity;

    public UrsLoginListener(UrsLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onFormatError() {
        // The static helpers are called through the instance reference; Java binds them at compile
        // time, so they act as ordinary static calls.
        loginActivity.showFormatError(loginActivity, AccountUtils.getStringForAccount(loginActivity.activity, ((LoginIntent2) loginActivity.getFormatIntentData(loginActivity)).getGameId(), R.string.netease_mpay__login_err_format_template, 1));
    }

    @Override
    public void onInputHint() {
        loginActivity.showUrsHint(loginActivity, AccountUtils.getStringForAccount(loginActivity.activity, ((LoginIntent2) loginActivity.getUrsIntentData(loginActivity)).getGameId(), R.string.netease_mpay__login_input_urs_template, 1));
    }

    @Override
    public void onNextStep() {
        loginActivity.openNextStep();
    }

    @Override
    public void queryRelatedMobiles(String inputAccount, UrsLoginFormView.PhoneSelectListener phoneListener) {
        // Game id and user type come through two getters that return the same intentData. The
        // typed account goes to both the task and the callback, so a single found mobile is
        // selected for that account.
        new UrsLoginTask(loginActivity.activity
                , ((LoginIntent2) loginActivity.getQueryIntentData(loginActivity)).getGameId()
                , ((LoginIntent2) loginActivity.getBindIntentData(loginActivity)).getUserType()
                , inputAccount
                , new EmailRelatedMobileCallback(this, phoneListener, inputAccount)).execute();
    }

    @Override
    public void onUrsError(String msg) {
        loginActivity.showUrsError(loginActivity, msg);
    }

    @Override
    public void sendSmsCode(EmailRelatedMobile associatedAccount, String inputAccount, final UrsLoginFormView.SmsSuccessCallback successCallback) {
        // The request carries the chosen mobile's number and the typed account, and true is passed
        // before the callback.
        new SmsSendTask(loginActivity.activity
                , ((LoginIntent2) loginActivity.getSentIntentData(loginActivity)).getGameId()
                , ((LoginIntent2) loginActivity.getRetryIntentData(loginActivity)).getUserType()
                , new SmsSendTask.SmsSendRequest(associatedAccount.mobile, inputAccount)
                , true
                , new SmsSendCallback(this, successCallback, inputAccount, associatedAccount)).execute();
    }

    @Override
    public void loginWithUrsAccount(String inputAccount, String associatedAccount
            , final String inputPassword, final UrsLoginFormView.UrsFailureCallback failureCallback) {
        // A password login from the form: ticket and loading dialog are null, so submitUrsLogin
        // has no dialog to dismiss.
        loginActivity.loginWithUrs(loginActivity, inputAccount, associatedAccount, inputPassword, null, failureCallback, null);
    }

    @Override
    public void onSwitchLogin() {
        loginActivity.goBack();
    }

}
