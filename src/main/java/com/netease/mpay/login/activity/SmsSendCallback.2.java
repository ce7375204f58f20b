package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.subview.MobileSmsView;

/**
 * Reports send results to the SMS view. callback is used without a null check, so it must not be
 * null.
 */
class SmsSendCallback implements SmsSendTask.SmsSendListener {

    final AccountLoginCallback parent;

    final MobileSmsView.VerifyCallback callback;

    public SmsSendCallback(AccountLoginCallback parent, MobileSmsView.VerifyCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onSendFailed(String reason, ApiException.LoginInfo loginInfo) {
        if (null != loginInfo) {
            // With login info, the dialog continues as a vvc login. Without it, only the reason is
            // shown.
            SmsCaptchaActivity.showSmsDialog(parent.owner.activity, loginInfo, new DialogDismissCallback(this, loginInfo));
        } else {
            parent.owner.showToast(reason);
        }
        // The view is told of the failure right away, even while the dialog is still open.
        callback.onFailure();
    }

    @Override
    public void onSuccess() {
        parent.owner.showToast(ResourceUtils.getString(parent.owner.activity, R.string.netease_mpay__sms_send_success));
        callback.onSuccess();
    }
}
