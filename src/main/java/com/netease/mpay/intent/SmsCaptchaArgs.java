package com.netease.mpay.intent;

import android.content.Intent;

/**
 * The SMS check a login asks for: the account and the mobile the code goes to. With resultOnly
 * the screen only reports back; otherwise it finishes the login of the account.
 */
public class SmsCaptchaArgs extends LoginIntent2 {
    public String accountId;
    public String mobile;
    public boolean resultOnly;

    public SmsCaptchaArgs(LoginIntent2 login, String accountId, String mobile, boolean resultOnly) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.accountId = accountId;
        this.mobile = mobile;
        this.resultOnly = resultOnly;
    }

    public SmsCaptchaArgs(Intent intent) {
        super(intent);
    }
}
