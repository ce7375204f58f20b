/*
 * Fits SmsSendTask's logout handling into the captcha flow. The owner's account id goes to the
 * superclass constructor, and a failure is reported to the owner as ERR_LOGOUT with the message
 * and that same account id.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.SmsCaptchaArgs;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.task.core.TaskCallback;

class SmsResendTask extends SmsSendTask.LogoutHandler {
    final SmsCaptchaCallback callback;

    public SmsResendTask(SmsCaptchaCallback callback, String deviceId) {
        super(deviceId);
        this.callback = callback;
    }

    @Override
    public void onFailure(String message) {
        callback.owner.handleLogoutError(TaskCallback.TaskError.ERR_LOGOUT, message, ((SmsCaptchaArgs) callback.owner.intentData).accountId);
    }
}
