package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Ends a login that the DaShen app was asked to confirm (the "finishlogin" link): the waiting
 * screen (DaShenAuthActivity) hears it through its local broadcast; on success it goes on with the
 * code it sent to the DaShen app.
 */
public class AuthLoginHandler {
    static final String ACTION = "com.netease.mpay.auth.DaShenAuthBroadCast";

    private final Activity activity;

    public AuthLoginHandler(Activity activity) {
        this.activity = activity;
    }

    public void finishLogin(boolean success) {
        Intent result = new Intent(ACTION);
        if (success) {
            result.putExtra(AuthUtils.EXTRA_CODE, "1");
        } else {
            result.putExtra(AuthUtils.EXTRA_ERROR, "not confirmed");
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(result);
    }
}
