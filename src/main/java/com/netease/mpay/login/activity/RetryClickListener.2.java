package com.netease.mpay.login.activity;

import android.content.DialogInterface;

class RetryClickListener implements android.content.DialogInterface.OnClickListener {
    private final AuthResultCallback callback;

    public RetryClickListener(final AuthResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Resends the same code; no new MAuth request is made.
        callback.owner.startCodeExchange(callback.code);
    }
}
