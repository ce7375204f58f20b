package com.netease.mpay.intent;

import android.content.Intent;

/**
 * The SMS check of a mobile account before it pays: the account's mobile (its user name) gets
 * the code, and its token proves the login; mode says what the check is for.
 */
public class SecurityVerifyIntent extends SmsCaptchaArgs {
    public String token;
    public LoginArgs.Mode mode;

    public SecurityVerifyIntent(LoginIntent2 login, String accountId, String mobile, String token, boolean resultOnly, LoginArgs.Mode mode) {
        super(login, accountId, mobile, resultOnly);
        this.token = token;
        this.mode = mode;
    }

    public SecurityVerifyIntent(Intent intent) {
        super(intent);
    }
}
