package com.netease.mpay.intent;

import android.content.Intent;

/**
 * What the login screen is opened with: the login (a LoginIntent2), the mode the screen opens in,
 * a message to show on opening and the carrier's one-pass login when one was prefetched.
 */
public class LoginIntent extends LoginIntent2 {

    public enum Mode {
        LOGIN,
        SWITCH_ACCOUNT,
        DIRECT_RE_LOGIN,
        SCAN_CODE_OTHER_LOGIN,
        GET_USER_TICKET_OTHER_LOGIN,
        DOULINK_AUTH_OTHER_LOGIN
    }

    public Mode mode;
    public String toastMessage;
    public ExtraOnePass onePass;
    public boolean ignoreRealName;
    public Object callbackKey;
    /** The game platform was chosen already, so the login screen does not offer the choice again. */
    public boolean platformSelected;

    public LoginIntent(LoginIntent2 login, Mode mode, String toastMessage) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.mode = mode;
        this.toastMessage = toastMessage;
    }

    public LoginIntent(Intent intent) {
        super(intent);
    }

    public void setOnePass(ExtraOnePass onePass) {
        this.onePass = onePass;
    }
}
