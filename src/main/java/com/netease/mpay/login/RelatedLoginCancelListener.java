/*
 * Handles the cancel button of the close-warning dialog. Whatever button index arrives, the link
 * SDK callback gets failure -1 with an empty message, and no status update is sent.
 */
package com.netease.mpay.login;

import android.content.DialogInterface;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

class RelatedLoginCancelListener implements DialogInterface.OnClickListener {
    final RelatedLoginHandlerImpl handler;
    final RelatedLoginCallback callback;

    public RelatedLoginCancelListener(RelatedLoginHandlerImpl handler, RelatedLoginCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onFailure(-1, "");
    }
}
