/*
 * Handles the outcome of a manual sign-status requery for one queue entry. The response and the
 * entry's sign method go to the flow's sign handler. If that method is not listed in the response,
 * a sign-unknown toast is shown. Task errors show the task's own message as a toast.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.R;
import com.netease.mpay.server.response.SignQueryResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;

class SignResultCallback implements TaskCallback {
    final ViewActionListener listener;
    final SignPayHandler.ResultEntry entry;

    public SignResultCallback(ViewActionListener listener, SignPayHandler.ResultEntry entry) {
        this.listener = listener;
        this.entry = entry;
    }

    public void onSignResult(SignQueryResponse s) {
        // The cast of entry.value to SignMethod holds because onRequery builds this callback only
        // for SIGN_RESULT entries.
        if (!SignPayHandler.SignPayFlow.deliverSignResult(listener.screen.flow, s, (SignMethodsResp.SignMethod) entry.value)) {
            SignPayHandler.showSignToast(listener.screen.flow.handler, ResourceUtils.getString(listener.screen.flow.handler.activity, R.string.netease_mpay__sign_unknown));
        }
    }

    @Override
    public void onSuccess(Object result) {
        onSignResult((SignQueryResponse) result);
    }

    @Override
    public void onError(TaskError error, String defaultMessage) {
        SignPayHandler.showPayToast(listener.screen.flow.handler, defaultMessage);
    }
}
