package com.netease.mpay.login.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.LoginIntent2;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

class ReturnClickListener implements DialogInterface.OnClickListener {

    final LoginResultCallback callback;

    public ReturnClickListener(LoginResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Leaves through the activity's intent data, the same path onFail takes when there is no
        // message.
        StringBuildHelper.launchIntent(((LoginIntent2) BattleNetLoginActivity.getReturnIntentData(callback.owner)), callback.owner.activity);
    }

}
