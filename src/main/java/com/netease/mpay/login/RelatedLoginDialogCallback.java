/*
 * Adapts the link results of the mobile-disabled page to the link SDK callback. Only onSuccess
 * passes a user ticket on; a link-result URL and the dialog finishing are both reported as failure
 * -1 with an empty message, and the URL is dropped.
 */
package com.netease.mpay.login;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mpay.server.transfer.WebLinkTask;

class RelatedLoginDialogCallback implements WebLinkTask.LinkCallback {
    final RelatedLoginHandlerImpl handler;
    final RelatedLoginCallback callback;

    public RelatedLoginDialogCallback(RelatedLoginHandlerImpl handler, RelatedLoginCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onLinkResult(String url) {
        callback.onFailure(-1, "");
    }

    @Override
    public void onDialogFinish() {
        callback.onFailure(-1, "");
    }

    @Override
    public void onSuccess(String userTicket) {
        callback.onSuccess(userTicket);
    }
}
