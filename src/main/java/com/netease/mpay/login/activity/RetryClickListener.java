package com.netease.mpay.login.activity;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final LoginResultCallback callback;

    public RetryClickListener(LoginResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resends the same token and name; no new token is fetched from MobileAuth.
        BattleNetLoginActivity.forwardLogin(callback.owner, callback.authToken, callback.accountId);
    }

}
