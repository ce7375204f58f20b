package com.netease.mpay.intent;

import android.content.Intent;

/**
 * The mail-account login screen: the saved account to put in the field and the token it logged in
 * with (both null for a new login), and how much of the screen to show.
 */
public class AccountLoginIntentData extends LoginIntent2 {

    public enum DisplayMode {
        ONLY_SHOW_LOGIN_UI
    }

    public String accountPreset;
    public String loginPreset;
    public DisplayMode displayMode;

    /**
     * extraValue is the launcher's free-form value; the screen has no use for it.
     */
    public AccountLoginIntentData(LoginIntent2 login, String loginPreset, String extraValue, String accountPreset, DisplayMode displayMode) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.loginPreset = loginPreset;
        this.accountPreset = accountPreset;
        this.displayMode = displayMode;
    }

    public AccountLoginIntentData(Intent intent) {
        super(intent);
    }
}
