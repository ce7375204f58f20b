package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.AuthenticationCallback;

/**
 * What a login screen is opened with: the game's callback (null on a screen that a login screen
 * opened, which returns its result to that screen instead), the id of the user a login binds to
 * (null for none) and whether the login binds the current guest account.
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

    public LoginIntent2 withCallback(AuthenticationCallback callback) {
        return new LoginIntent2(commonData, callback, userId, guestBind);
    }

    /**
     * The same login for a screen this one opens.
     */
    public LoginIntent2 getChildIntentData() {
        return withCallback(null);
    }
}
