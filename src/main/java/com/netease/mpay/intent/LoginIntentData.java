package com.netease.mpay.intent;

import android.content.Intent;

/**
 * A mobile login screen: the number to put in the field (null for none) and the preset the
 * launcher passed with it.
 */
public class LoginIntentData extends LoginIntent2 {
    public String presetMobile;
    public String presetOptions;

    public LoginIntentData(LoginIntent2 login, String presetMobile, String presetOptions) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.presetMobile = presetMobile;
        this.presetOptions = presetOptions;
    }

    public LoginIntentData(Intent intent) {
        super(intent);
    }
}
