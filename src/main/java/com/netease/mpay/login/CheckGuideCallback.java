/*
 * Receives the result of the guide-check task started by
 * RelatedLoginHandlerImpl.checkGuideInLogin. It stores the returned guide timestamp through the
 * shared RelatedLoginManager, then passes the parsed response, or an error code converted from the
 * TaskError, to the link SDK's callback.
 */
package com.netease.mpay.login;

import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

class CheckGuideCallback implements TaskCallback {
    final RelatedLoginHandlerImpl handler;
    final RelatedLoginCallback callback;

    public CheckGuideCallback(RelatedLoginHandlerImpl handler, RelatedLoginCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {
        final JSONObject rep = (JSONObject) obj;
        Logger2.log("MobileLinkProxy: CheckGuideLink onSuccess: " + rep);
        CheckGuideResp resp = CheckGuideResp.parse(rep);
        // Non-force is tested first, so a response that is both non-force and switch is stored
        // only in the non-high-priority slot. A response that is neither stores nothing but is
        // still passed on.
        if (resp.isNonForceGuide()) {
            handler.manager.setRelatedLoginTime(resp.id, resp.guideTimeStamp, false);
        } else if (resp.isGuideSwitch()) {
            handler.manager.setRelatedLoginTime(resp.id, resp.guideTimeStamp, true);
        }
        callback.onSuccess(resp);
    }

    @Override
    public void onFailure(TaskError taskError, String msg) {
        int errState = MpayApi.ErrorCode.convertErrCode(taskError);
        Logger2.log("MobileLinkProxy: CheckGuideLink onFailure: " + errState + " " + msg);
        callback.onFailure(errState, msg);
    }
}
