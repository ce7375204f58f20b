/*
 * Once the SMS captcha dialog is ready, submits a login through the AccountLoginCallback two
 * levels up, with no code, the stored info's third value, and the dialog itself.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.server.ApiException;

class DialogDismissCallback implements SmsCaptchaActivity.SmsDialogListener {

    final SmsSendCallback parent;
    final ApiException.LoginInfo info;

    public DialogDismissCallback(SmsSendCallback parent, ApiException.LoginInfo info) {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void onDialogReady(Dialog dialog) {
        parent.parent.submitLogin(null, info.third, dialog);
    }
}
