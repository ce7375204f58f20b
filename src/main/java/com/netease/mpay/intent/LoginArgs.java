package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * A login with a mobile number: the number, the saved account it logs in again (null for none),
 * what the login is for, and the server's check of the number with the token the login goes on
 * with.
 */
public class LoginArgs extends LoginIntent2 {

    public enum Mode {
        LOGIN,
        PREPAY
    }

    public String mobile;
    public AccountRecord account;
    public Mode mode;
    public LoginResponseC response;
    public String token;

    public LoginArgs(LoginIntent2 login, String mobile, AccountRecord account, Mode mode, LoginResponseC response) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.mobile = mobile;
        this.account = account;
        this.mode = mode;
        this.response = response;
        this.token = response == null ? null : response.token;
    }

    public LoginArgs(Intent intent) {
        super(intent);
    }
}
