/*
 * Turns BindContent view events for a MobileLoginActivity into tasks, launches and toasts. A phone
 * number goes through MobileCheckTask to MobileCheckCallback. An email and password go through
 * PasswordLoginTask to PasswordLoginCallback, which reports back to onLoginResult. Tasks take the
 * game id, user type and login params from the owning activity's intent data.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.MobileCheckTask;
import com.netease.mpay.view.content.BindContent;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.view.widget.InputChecker;
import com.netease.mpay.widget.NetworkUtils;

class MobileLoginViewCallback implements BindContent.BindListener {
    final MobileLoginActivity loginActivity;

    public MobileLoginViewCallback(MobileLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onRetry() {
        loginActivity.openAppeal(1);
    }

    @Override
    public void onLoginOther() {

    }

    @Override
    public void onClose() {
        // Close follows openNextStep, so in login mode it ends in onLoginResult(null).
        loginActivity.openNextStep();
    }

    @Override
    public void onAccountAction(View v, TextView initiator, AccountInfo2 account) {
        account.bindView(loginActivity.activity,
                loginActivity.intentData.getGameId(),
                v,
                initiator);
    }

    @Override
    public void showPage(int type) {
        // Opening another login type needs the network; without it a read-error toast is shown and
        // nothing is launched.
        if (NetworkUtils.isAvailable(loginActivity.activity)) {
            ActivityTracker.getInstance().loginWithType(loginActivity.activity, loginActivity.intentData, type, 10);
        } else {
            loginActivity.toast(ResourceUtils.getString(loginActivity.activity, R.string.netease_mpay__network_err_server_read));
        }
    }

    @Override
    public String getPageName(int type) {
        // Reads loginConfig through the static accessor, so it works only after
        // onSaveInstanceState has loaded it.
        return MobileLoginActivity.getLoginConfig(loginActivity).getAccountInfo(type).getDisplayName(loginActivity.activity);
    }

    @Override
    public void onBack() {
        // Back here opens RegistrationActivity with the child intent data instead of closing the
        // page.
        ActivityLauncher.launch(loginActivity.activity, ActivityLauncher.ActivityName.RegistrationActivity,
                loginActivity.intentData.getChildIntentData(), null, 8);
    }

    @Override
    public void onAccountSelected(String account) {
        // An invalid number is stopped locally with a toast; a valid one starts MobileCheckTask,
        // and the same number goes into MobileCheckCallback for the login page.
        if (InputChecker.isInvalidMobile(account)) {
            loginActivity.toast(ResourceUtils.getString(loginActivity.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            new MobileCheckTask(loginActivity.activity,
                    loginActivity.intentData.getGameId(),
                    loginActivity.intentData.getUserType(),
                    account,
                    true,
                    new MobileCheckCallback(this, account)).execute();
        }
    }

    @Override
    public void onError(String hint) {
        loginActivity.toast(hint);
    }

    @Override
    public void onLoginSubmit(String account, String password, PasswordLoginView.LoginFailureCallback failureCallback) {
        if (TextUtils.isEmpty(account)) {
            loginActivity.toast(ResourceUtils.getString(loginActivity.activity, R.string.netease_mpay__login_err_no_input_account));
        } else if (!AccountUtils.isValidEmail(account)) {
            loginActivity.toast(AccountUtils.getStringForAccount(loginActivity.activity,
                    loginActivity.intentData.getGameId(),
                    R.string.netease_mpay__login_err_format_template,
                    1));
        } else if (TextUtils.isEmpty(password)) {
            loginActivity.toast(ResourceUtils.getString(loginActivity.activity, R.string.netease_mpay__login_input_login_password));
        } else {
            // PasswordLoginCallback gets failureCallback so the password view can be told when the
            // login fails.
            new PasswordLoginTask(loginActivity.activity,
                    loginActivity.intentData.getGameId(),
                    loginActivity.intentData.getUserType(),
                    loginActivity.intentData.getLoginParams(),
                    account,
                    password,
                    new PasswordLoginCallback(this, failureCallback)).execute();
        }

    }

    public void onRegisterClick() {
        // Register sends the content back to its first page rather than starting a new screen.
        MobileLoginActivity.getContentView(loginActivity).showFirstPage();
    }

    @Override
    public boolean hasPendingAction() {
        return false;
    }
}
