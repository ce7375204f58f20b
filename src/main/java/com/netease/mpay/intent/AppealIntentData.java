package com.netease.mpay.intent;

import android.content.Intent;

/**
 * The appeal page for an account the server stopped: the kind of appeal it opens with.
 */
public class AppealIntentData extends LoginIntent2 {
    public int appealType;

    public AppealIntentData(LoginIntent2 login, int appealType) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.appealType = appealType;
    }

    public AppealIntentData(Intent intent) {
        super(intent);
    }
}
