package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * The code page of the two-page mobile login: the mobile login it came from, with the mobile
 * check (the page to open at and the rules) as its options.
 */
public class Mobile2LoginArgs extends LoginArgs {
    public LoginResponseB options;

    public Mobile2LoginArgs(LoginIntent2 login, String mobile, AccountRecord account, Mode mode, LoginResponseB response) {
        super(login, mobile, account, mode, response);
        this.options = response;
    }

    public Mobile2LoginArgs(Intent intent) {
        super(intent);
    }
}
