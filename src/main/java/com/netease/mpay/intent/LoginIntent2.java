package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.AuthenticationCallback;

/**
 * What a login screen is opened with: the game's callback, the account the login is for (null for
 * any) and whether the login binds the current guest account.
 */
public class LoginIntent2 extends IntentData {
    public AuthenticationCallback callback;
    public String userId;
    public boolean guestBind;

    public LoginIntent2(CommonData commonData, AuthenticationCallback callback, String userId, boolean guestBind) {
        super(commonData);
        this.callback = callback;
        this.userId = userId;
        this.guestBind = guestBind;
    }

    public LoginIntent2(Intent intent) {
        super(intent);
    }

    public String getUserId() {
        return userId;
    }
}
