package com.netease.mpay.intent;

import android.content.Intent;

/**
 * A Facebook login: the name of the Facebook user, filled in once the profile is read, and whether
 * a failed login may be tried again.
 */
public class FacebookIntentData extends LoginIntent2 {
    public String userName;
    public boolean silent;

    public FacebookIntentData(LoginIntent2 login, String userName) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.userName = userName;
    }

    public FacebookIntentData(Intent intent) {
        super(intent);
    }
}
