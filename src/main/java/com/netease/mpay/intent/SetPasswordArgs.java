package com.netease.mpay.intent;

import android.content.Intent;

/**
 * Setting a password for an account that has none: the account, its shown name and the ticket the
 * server gave for it, and what it is for (a login, or a deposit that needs it).
 */
public class SetPasswordArgs extends LoginIntent2 {
    public String accountId;
    public String displayAccount;
    public String ticket;
    public boolean resultOnly;
    public LoginArgs.Mode mode;

    public SetPasswordArgs(LoginIntent2 login, String accountId, String displayAccount, String ticket, boolean resultOnly, LoginArgs.Mode mode) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.accountId = accountId;
        this.displayAccount = displayAccount;
        this.ticket = ticket;
        this.resultOnly = resultOnly;
        this.mode = mode;
    }

    public SetPasswordArgs(Intent intent) {
        super(intent);
    }
}
