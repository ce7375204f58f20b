package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.subview.MobileSmsView;

class SmsSendCallback implements SmsSendTask.SmsSendListener {
    final SmsCaptchaCallback callback;
    final MobileSmsView.VerifyCallback verifyCallback;

    public SmsSendCallback(SmsCaptchaCallback callback, MobileSmsView.VerifyCallback verifyCallback) {
        this.callback = callback;
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onSendFailed(String message, ApiException.LoginInfo info) {
        // With login info, a send or resend dialog replaces the toast. Without it, only the
        // message is shown.
        if (info != null) {
            SmsCaptchaActivity.showSmsDialog(callback.owner.activity, info, new SmsRetryDialogListener(this, info));
        } else {
            callback.owner.toast(message);
        }
        // The view is told of the failure in both cases, even while a dialog is still open.
        verifyCallback.onFailure();
    }

    @Override
    public void onSuccess() {
        // On success the user gets a toast, and then the view is notified.
        callback.owner.toast(ResourceUtils.getString(callback.owner.activity, R.string.netease_mpay__sms_send_success));
        verifyCallback.onSuccess();
    }
}
