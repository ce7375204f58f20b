package com.netease.mpay;

import com.netease.mpay.intent.LoginResultData;

/** The user of a background (screenless) login. */
public class UserExt extends User {
    public UserExt(LoginResultData result) {
        super(result);
    }
}
