package com.netease.mpay.auth;

import android.app.Activity;

/**
 * Ends a login that the DaShen app was asked to confirm (the "finishlogin" link). DRAFT: the
 * waiting screen (DaShenAuthActivity / ApiAuthLoginActivity) listens for a local broadcast whose
 * action is not in the code yet; see the report.
 */
public class AuthLoginHandler {
    private final Activity activity;

    public AuthLoginHandler(Activity activity) {
        this.activity = activity;
    }

    public void finishLogin(boolean success) {
    }
}
