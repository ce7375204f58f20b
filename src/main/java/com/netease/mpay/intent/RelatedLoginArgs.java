package com.netease.mpay.intent;

import android.content.Intent;

/**
 * A login with a mobile number that has other accounts related to it: the mobile login it came
 * from (number and check), and the related account the server named, with the name it shows and
 * the server's extra data for it.
 */
public class RelatedLoginArgs extends LoginArgs {
    public String accountId;
    public String accountName;
    public String extra;

    public RelatedLoginArgs(LoginArgs login, String accountId, String accountName, String extra) {
        super(login, login.mobile, login.account, login.mode, login.response);
        this.accountId = accountId;
        this.accountName = accountName;
        this.extra = extra;
    }

    public RelatedLoginArgs(Intent intent) {
        super(intent);
    }
}
