package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.login.activity.QrLoginActivity;

/**
 * The QR-code login screen (another device scans the code): the caller's hooks for back and
 * close, null for none.
 */
public class QrCodeLoginArgs extends LoginIntent2 {
    public QrLoginActivity.QrLoginCallback qrLoginCallback;

    public QrCodeLoginArgs(LoginIntent2 login, QrLoginActivity.QrLoginCallback qrLoginCallback) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.qrLoginCallback = qrLoginCallback;
    }

    public QrCodeLoginArgs(Intent intent) {
        super(intent);
    }
}
