/*
 * Handles the confirm button of the close-warning dialog shown by
 * RelatedLoginHandlerImpl.updateRelatedLoginStatus. It keeps the original request arguments and,
 * on click, passes them through invokeUpdateRelatedLoginStatus, so the status-update task runs as
 * it would have without the warning.
 */
package com.netease.mpay.login;

import android.content.DialogInterface;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;

class RelatedLoginConfirmListener implements DialogInterface.OnClickListener {
    final RelatedLoginHandlerImpl handler;
    final boolean isOpen;
    final String originPage;
    final RelatedLoginCallback callback;

    public RelatedLoginConfirmListener(RelatedLoginHandlerImpl handler, boolean isOpen, String originPage, RelatedLoginCallback callback) {
        this.handler = handler;
        this.isOpen = isOpen;
        this.originPage = originPage;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RelatedLoginHandlerImpl.invokeUpdateRelatedLoginStatus(handler, isOpen, originPage, callback);
    }
}
