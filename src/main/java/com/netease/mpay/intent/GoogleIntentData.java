package com.netease.mpay.intent;

import android.content.Intent;

/**
 * A Google sign-in: whether a failed sign-in may be tried again (the account is signed out first),
 * and whether it may fall back to the guest account.
 */
public class GoogleIntentData extends LoginIntent2 {
    public boolean canRetry;
    public boolean allowAccountFallback;
    public boolean forceSignOut;

    public GoogleIntentData(LoginIntent2 login, boolean canRetry, boolean allowAccountFallback) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.canRetry = canRetry;
        this.allowAccountFallback = allowAccountFallback;
    }

    public GoogleIntentData(Intent intent) {
        super(intent);
    }
}
