/*
 * Handles the outcome of an SMS code send in one of three modes, chosen by the constructor that
 * built it. The URS form mode uses listener, successCallback, account and mobile; the other two
 * modes use parent or callback plus verifyCallback. Fields a mode does not use stay null, so both
 * methods test parent and callback first and fall back to the URS listener. After a failure with
 * login info, a dialog is shown whose listener carries the flow on; without login info, only the
 * prompt text is shown.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.subview.MobileSmsView;
import com.netease.mpay.view.subview.UrsLoginFormView;

/**
 * Handles the SMS send result for one account and related mobile (URS login), for the account
 * login page (parent) or for the SMS captcha page (callback).
 */
class SmsSendCallback implements SmsSendTask.SmsSendListener {
    final UrsLoginListener listener;
    final UrsLoginFormView.SmsSuccessCallback successCallback;
    final String account;
    final EmailRelatedMobile mobile;
    final AccountLoginCallback parent;
    final SmsCaptchaCallback callback;
    final MobileSmsView.VerifyCallback verifyCallback;

    public SmsSendCallback(UrsLoginListener listener, UrsLoginFormView.SmsSuccessCallback successCallback, String account, EmailRelatedMobile mobile) {
        // URS form mode: parent and callback are null, so both methods take the listener path.
        this(listener, successCallback, account, mobile, null, null, null);
    }

    /**
     * Account page mode; the MobileSmsView callback is stored as verifyCallback.
     */
    public SmsSendCallback(AccountLoginCallback parent, MobileSmsView.VerifyCallback callback) {
        this(null, null, null, null, parent, null, callback);
    }

    /**
     * Captcha page mode; parent stays null, so callback's owner shows the messages.
     */
    public SmsSendCallback(SmsCaptchaCallback callback, MobileSmsView.VerifyCallback verifyCallback) {
        this(null, null, null, null, null, callback, verifyCallback);
    }

    private SmsSendCallback(UrsLoginListener listener, UrsLoginFormView.SmsSuccessCallback successCallback, String account, EmailRelatedMobile mobile,
                            AccountLoginCallback parent, SmsCaptchaCallback callback, MobileSmsView.VerifyCallback verifyCallback) {
        this.listener = listener;
        this.successCallback = successCallback;
        this.account = account;
        this.mobile = mobile;
        this.parent = parent;
        this.callback = callback;
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onSendFailed(String promptText, ApiException.LoginInfo content) {
        // Either page mode; both of those constructors set verifyCallback, so the call below has a
        // target.
        if (parent != null || callback != null) {
            // With login info, the dialog continues as a vvc login (account page) or a resend
            // (captcha page). Without it, only the reason is shown.
            if (null == content) {
                if (parent != null) {
                    parent.owner.showToast(promptText);
                } else {
                    callback.owner.toast(promptText);
                }
            } else if (parent != null) {
                SmsCaptchaActivity.showSmsDialog(parent.owner.activity, content, new DialogDismissCallback(this, content));
            } else {
                SmsCaptchaActivity.showSmsDialog(callback.owner.activity, content, new SmsRetryDialogListener(this, content));
            }
            // The verify callback hears of the failure in every page-mode case, whether a toast or
            // a dialog was shown.
            verifyCallback.onFailure();
            return;
        }
        // URS form mode: login info opens a dialog whose DialogConfirmCallback logs in with the
        // info's ticket; otherwise the prompt shows as an SMS error. successCallback is not called
        // on failure.
        if (content != null) {
            SmsCaptchaActivity.showSmsDialog(listener.loginActivity.activity
                    , content, new DialogConfirmCallback(this, content));
        } else {
            listener.loginActivity.showSmsError(listener.loginActivity, promptText);
        }
    }

    @Override
    public void onSuccess() {
        // Each constructor sets at most one of parent and callback, so at most one of these two
        // blocks can run.
        if (parent != null) {
            parent.owner.showToast(ResourceUtils.getString(parent.owner.activity, R.string.netease_mpay__sms_send_success));
            verifyCallback.onSuccess();
            return;
        }
        if (callback != null) {
            callback.owner.toast(ResourceUtils.getString(callback.owner.activity, R.string.netease_mpay__sms_send_success));
            verifyCallback.onSuccess();
            return;
        }
        // URS form mode only: the sent message is shown through the login activity before the
        // form's success callback runs.
        listener.loginActivity.showSmsSent(listener.loginActivity, ResourceUtils.getString(listener.loginActivity.activity, R.string.netease_mpay__sms_send_success));
        successCallback.onSuccess();
    }
}
