/*
 * Routes events from the mobile login view to server tasks and back to the owning page. A typed
 * code starts an AccountSwitchTask, and a password starts a PasswordLoginTask. An SMS request
 * starts an SmsSendTask whose callbacks keep a reference back to this object. Empty input from the
 * user only shows a prompt toast. Navigation events go straight to the owner's openNextStep,
 * goBack or view switches.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.task.AccountSwitchTask;
import com.netease.mpay.task.PasswordLoginTask;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.content.MobileLoginContent;
import com.netease.mpay.view.subview.MobileSmsView;

class AccountLoginCallback implements MobileLoginContent.MobileLoginListener {

    final AccountLoginActivity2 owner;

    public AccountLoginCallback(AccountLoginActivity2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAssist() {
        owner.openAppeal(2);
    }

    @Override
    public void onClose() {
        owner.openNextStep();
    }

    @Override
    public void verifySms(final MobileSmsView.VerifyCallback callback) {
        // SmsSendTaskCallback is seeded with the intent's token and reports send errors.
        // SmsSendCallback wraps the view's verify callback and can later reach submitLogin through
        // DialogDismissCallback.
        new SmsSendTask(owner.activity, owner.getLoginArgs().getGameId(), owner.getLoginArgs().getUserType(), new SmsSendTaskCallback(this, owner.getLoginArgs().token), true, new SmsSendCallback(this, callback)).execute();
    }

    @Override
    public void onSmsLogin() {
        owner.contentView.switchToSms();
    }

    @Override
    public void onPassLogin() {
        owner.contentView.switchToPassword();
    }

    @Override
    public void onBack() {
        owner.goBack();
    }

    @Override
    public void onCodeChanged(String text) {
        // A null or empty code shows the captcha prompt and starts no task.
        if (TextUtils.isEmpty(text)) {
            owner.showToast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_captcha));
        } else {
            submitLogin(text, null, null);
        }
    }

    @Override
    public void onError(String tip) {
        owner.showToast(tip);
    }

    @Override
    public void onLoginPassword(final String text) {
        // A null or empty password shows the password prompt and starts no task.
        if (TextUtils.isEmpty(text)) {
            owner.showToast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_password));
        } else {
            new PasswordLoginTask(owner.activity, owner.getLoginArgs().getGameId(), owner.getLoginArgs().getUserType(), owner.getLoginArgs().getLoginParams(), owner.getLoginArgs().token, text, new PasswordLoginCallback(this)).execute();
        }
    }

    /**
     * code and vvc are used as alternatives. onCodeChanged passes a code with a null vvc and a
     * null dialog. DialogDismissCallback passes a null code with the info's third value and its
     * ready dialog. The dialog is handed to LoginResultCallback along with the result.
     */
    void submitLogin(String code, String vvc, final Dialog loginDialog) {
        new AccountSwitchTask(owner.activity, owner.getLoginArgs().getGameId(), owner.getLoginArgs().getUserType(), owner.getLoginArgs().getLoginParams(), owner.getLoginArgs().token, code, vvc, new LoginResultCallback(this, loginDialog)).execute();
    }
}
