/*
 * Turns the resend dialog's positive action into a new login attempt. It calls submitSmsCode with
 * no captcha, loginInfo.second as the device id, and the dialog. SmsCaptchaVerifyCallback later
 * dismisses that dialog on success or on an error that cannot be retried.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.server.ApiException;

class SmsRetryDialogListener implements SmsCaptchaActivity.SmsDialogListener {

    final SmsSendCallback sendCallback;
    final ApiException.LoginInfo loginInfo;

    public SmsRetryDialogListener(SmsSendCallback sendCallback, ApiException.LoginInfo loginInfo) {
        this.sendCallback = sendCallback;
        this.loginInfo = loginInfo;
    }

    @Override
    public void onDialogReady(Dialog dialog) {
        sendCallback.callback.submitSmsCode(null, loginInfo.second, dialog);
    }
}
