package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.subview.UrsLoginFormView;

/**
 * Handles the SMS send result for one account and related mobile.
 */
class SmsSendCallback implements SmsSendTask.SmsSendListener {
    final UrsLoginListener listener;
    final UrsLoginFormView.SmsSuccessCallback successCallback;
    final String account;
    final EmailRelatedMobile mobile;

    public SmsSendCallback(UrsLoginListener listener, UrsLoginFormView.SmsSuccessCallback successCallback, String account, EmailRelatedMobile mobile) {
        this.listener = listener;
        this.successCallback = successCallback;
        this.account = account;
        this.mobile = mobile;
    }

    @Override
    public void onSendFailed(String promptText, ApiException.LoginInfo content) {
        // A non-null LoginInfo opens the SMS captcha dialog, and confirming it logs in through
        // DialogConfirmCallback. A null one shows promptText as an error.
        if (content != null) {
            SmsCaptchaActivity.showSmsDialog(listener.loginActivity.activity
                    , content, new DialogConfirmCallback(this, content));
        } else {
            listener.loginActivity.showSmsError(listener.loginActivity, promptText);
        }
    }

    @Override
    public void onSuccess() {
        listener.loginActivity.showSmsSent(listener.loginActivity, ResourceUtils.getString(listener.loginActivity.activity, R.string.netease_mpay__sms_send_success));
        // The sent toast is shown before the view is told to continue.
        successCallback.onSuccess();
    }
}
