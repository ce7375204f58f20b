package com.netease.mpay.login.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.LoginIntent2;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

class ReturnClickListener implements android.content.DialogInterface.OnClickListener {


    private final AuthResultCallback callback;
    public ReturnClickListener(final AuthResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Leaves through the same launchIntent path used for a non-zero MAuth code or a timed-out
        // wait.
        StringBuildHelper.launchIntent(((LoginIntent2)callback.owner.currentIntentData()), callback.owner.activity);
    }
}
