/*
 * Receives the SMS captcha screen's events on behalf of its owning SmsCaptchaActivity and reads
 * all request data from the owner's intentData as SmsCaptchaArgs. A typed code runs SmsLoginTask,
 * a send request runs SmsSendTask with resend and send handlers, and navigation events go to the
 * owner. submitSmsCode is shared with the resend-dialog path, which passes a device id and the
 * dialog instead of a captcha.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.SmsCaptchaArgs;
import com.netease.mpay.task.SmsLoginTask;
import com.netease.mpay.task.SmsSendTask;
import com.netease.mpay.view.content.MobileVerifyContent;
import com.netease.mpay.view.subview.MobileSmsView;

class SmsCaptchaCallback implements MobileVerifyContent.MobileVerifyListener {

    /**
     * The other helpers in this package reach the activity, its intentData and its error handling
     * through this field.
     */
    final SmsCaptchaActivity owner;

    public SmsCaptchaCallback(SmsCaptchaActivity activity) {
        owner = activity;
    }

    @Override
    public void onSkip() {
        // Skip ends the flow with the same choice openNextStep makes: a BackEvent when resultOnly
        // is set, otherwise a return to login.
        if (((SmsCaptchaArgs) owner.intentData).resultOnly) {
            ((SmsCaptchaArgs) owner.intentData).returnResult(owner.activity, new BackEvent());
        } else {
            ((SmsCaptchaArgs) owner.intentData).returnLogin(owner.activity, ((SmsCaptchaArgs) owner.intentData).accountId);
        }
    }

    @Override
    public void onClose() {
        owner.openNextStep();
    }

    @Override
    public void onAssist() {
        owner.openAppeal(2);
    }

    @Override
    public void onBack() {
        owner.goBack();
    }

    @Override
    public void onCodeChanged(String captcha) {
        // An empty code only shows the input prompt and sends no request.
        if (TextUtils.isEmpty(captcha)) {
            owner.toast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_captcha));
        } else {
            submitSmsCode(captcha, null, null);
        }
    }

    @Override
    public void verifySms(MobileSmsView.VerifyCallback callback) {
        // SmsResendTask handles logout failures for the send, and SmsSendCallback gets the outcome
        // together with the view's callback.
        new SmsSendTask(
                owner.activity,
                ((SmsCaptchaArgs) owner.intentData).getGameId(),
                ((SmsCaptchaArgs) owner.intentData).getUserType(),
                new SmsResendTask(this, ((SmsCaptchaArgs) owner.intentData).accountId), true,
                new SmsSendCallback(this, callback)
        ).execute();
    }

    /**
     * A typed code calls this with only the captcha. The resend dialog calls it with a null
     * captcha, a device id and the dialog to close later.
     */
    void submitSmsCode(String captcha, String deviceId, Dialog originDialog) {
        new SmsLoginTask(
                owner.activity,
                ((SmsCaptchaArgs) owner.intentData).getGameId(),
                ((SmsCaptchaArgs) owner.intentData).getUserType(),
                ((SmsCaptchaArgs) owner.intentData).getLoginParams(),
                ((SmsCaptchaArgs) owner.intentData).accountId,
                captcha,
                deviceId,
                ((SmsCaptchaArgs) owner.intentData).resultOnly,
                new SmsCaptchaVerifyCallback(this, originDialog)
        ).execute();
    }
}
