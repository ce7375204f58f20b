/*
 * Return button for the same dialogs. It hands the current LoginIntent2 and the owner's activity
 * to StringBuildHelper.launchIntent, taking the intent data from the AuthResultCallback's owner
 * when one is set, otherwise from the LoginResultCallback's BattleNetLoginActivity.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.LoginIntent2;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

class ReturnClickListener implements DialogInterface.OnClickListener {

    final LoginResultCallback callback;
    private final AuthResultCallback authCallback;

    public ReturnClickListener(LoginResultCallback callback) {
        this.callback = callback;
        this.authCallback = null;
    }

    public ReturnClickListener(final AuthResultCallback callback) {
        this.callback = null;
        this.authCallback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (authCallback != null) {
            StringBuildHelper.launchIntent(((LoginIntent2) authCallback.owner.currentIntentData()), authCallback.owner.activity);
            return;
        }
        StringBuildHelper.launchIntent(((LoginIntent2) BattleNetLoginActivity.getReturnIntentData(callback.owner)), callback.owner.activity);
    }

}
