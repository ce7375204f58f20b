/*
 * Resumes a URS login once the SMS dialog for a failed send is ready, using the callback's account
 * and related mobile, the login info's second value as the ticket, and the dialog as the loading
 * dialog.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.server.ApiException;

class DialogConfirmCallback implements SmsCaptchaActivity.SmsDialogListener {
    final SmsSendCallback callback;
    final ApiException.LoginInfo response;

    public DialogConfirmCallback(SmsSendCallback callback, ApiException.LoginInfo response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onDialogReady(Dialog dialog) {
        callback.listener.loginActivity.loginWithUrs(callback.listener.loginActivity, callback.account, callback.mobile.mobile, null
                , response.second, null, dialog);
    }
}
