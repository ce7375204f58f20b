package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.BackgroundAuthenticationCallback;

/**
 * A login started without a screen of its own (UniLoginActivity): the login type it routes by and
 * the game's background callback that hears of the login.
 */
public class UniLoginIntentData extends IntentData {
    public BackgroundAuthenticationCallback callback;
    public String loginType;

    public UniLoginIntentData(CommonData commonData, BackgroundAuthenticationCallback callback, String loginType) {
        super(commonData);
        this.callback = callback;
        this.loginType = loginType;
    }

    public UniLoginIntentData(Intent intent) {
        super(intent);
    }
}
