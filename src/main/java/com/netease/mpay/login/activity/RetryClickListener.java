/*
 * Retry button for the login error dialogs. With an AuthResultCallback it restarts the code
 * exchange with the saved code; otherwise it resends the BattleNet token login with the saved
 * token and account id.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final LoginResultCallback callback;
    private final AuthResultCallback authCallback;

    public RetryClickListener(LoginResultCallback callback) {
        this.callback = callback;
        this.authCallback = null;
    }

    public RetryClickListener(final AuthResultCallback callback) {
        this.callback = null;
        this.authCallback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (authCallback != null) {
            authCallback.owner.startCodeExchange(authCallback.code);
            return;
        }
        BattleNetLoginActivity.forwardLogin(callback.owner, callback.authToken, callback.accountId);
    }

}
