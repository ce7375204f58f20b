package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.RelatedUsersResponse;

import java.util.ArrayList;

/**
 * A login with a mobile number that has other accounts related to it: the mobile login it came
 * from (number and check), and the related account the server named, with the name it shows and
 * the server's extra data for it.
 */
public class RelatedLoginArgs extends LoginArgs {
    public String accountId;
    public String accountName;
    public String extra;
    /** The accounts the page lists (RelatedUsersResponse.User): the related account. */
    public ArrayList tips;

    public RelatedLoginArgs(LoginArgs login, String accountId, String accountName, String extra) {
        super(login, login.mobile, login.account, login.mode, login.response);
        this.accountId = accountId;
        this.accountName = accountName;
        this.extra = extra;
        tips = new ArrayList();
        RelatedUsersResponse.User user = new RelatedUsersResponse.User();
        user.userId = accountId;
        user.name = accountName;
        tips.add(user);
    }

    public RelatedLoginArgs(Intent intent) {
        super(intent);
    }
}
