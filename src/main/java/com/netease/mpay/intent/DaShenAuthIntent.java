package com.netease.mpay.intent;

import android.content.Intent;

/**
 * A login through the DaShen app: the authorisation code the login goes on with.
 */
public class DaShenAuthIntent extends LoginIntent2 {
    public String authCode;

    public DaShenAuthIntent(LoginIntent2 login, String authCode) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.authCode = authCode;
    }

    public DaShenAuthIntent(Intent intent) {
        super(intent);
    }
}
