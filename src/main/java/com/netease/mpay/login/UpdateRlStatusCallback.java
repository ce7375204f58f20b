/*
 * Receives the result of the related-login status update task started by RelatedLoginHandlerImpl
 * and forwards it to the link SDK callback. On success it wraps the response status in an
 * UpdateRlStatusResp. On failure it converts the TaskError to an integer code through
 * MpayApi.ErrorCode and passes it on with the message.
 */
package com.netease.mpay.login;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.UpdateRlStatusResp;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.server.response.MobileLinkResponse;
import com.netease.mpay.task.core.TaskCallback;

class UpdateRlStatusCallback implements TaskCallback {
    final RelatedLoginHandlerImpl handler;
    final RelatedLoginCallback callback;

    public UpdateRlStatusCallback(RelatedLoginHandlerImpl handler, RelatedLoginCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {
        final MobileLinkResponse rep = (MobileLinkResponse) obj;
        Logger2.log("MobileLinkProxy: UpdateRlStatusTask onSuccess: " + rep);
        callback.onSuccess(new UpdateRlStatusResp(rep.status));
    }

    @Override
    public void onFailure(TaskError taskError, String msg) {
        int errState = MpayApi.ErrorCode.convertErrCode(taskError);
        Logger2.log("MobileLinkProxy: UpdateRlStatusTask onFailure: " + errState + " " + msg);
        callback.onFailure(errState, msg);
    }
}
