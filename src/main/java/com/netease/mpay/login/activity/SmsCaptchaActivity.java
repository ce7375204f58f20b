/*
 * Shows an SMS captcha screen for the mobile in the intent, and offers static helpers that prompt
 * the user to send an upstream SMS. onCreate builds MobileVerifyContent with a SmsCaptchaCallback,
 * which sends and submits codes. showSmsDialog uses LoginInfo.enabled to choose between a simple
 * send prompt and a two-button resend dialog. The resend dialog hands itself to a
 * SmsDialogListener so the caller can retry the login and close it later. openNextStep ends the
 * flow with a BackEvent result or a return to login, depending on resultOnly.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.SmsCaptchaArgs;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.view.content.MobileVerifyContent;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.SmsUtils;
import com.netease.mpay.widget.dialog.TwoButtonDialog;

public class SmsCaptchaActivity extends AbstractLoginActivity2 {

    /**
     * Holds the screen built in onCreate; its events go to the SmsCaptchaCallback created
     * alongside it.
     */
    private MobileVerifyContent captchaView;

    public SmsCaptchaActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void openNextStep() {
        SmsCaptchaArgs args = (SmsCaptchaArgs) intentData;
        // A resultOnly caller gets only a BackEvent; otherwise the flow returns to login with the
        // account id.
        if (args.resultOnly) {
            args.returnResult(activity, new BackEvent());
        } else {
            args.returnLogin(activity, args.accountId);
        }
    }

    private static void showResendDialog(final Activity activity, final ApiException.LoginInfo info, final SmsDialogListener listener) {
        // The dialog is built on the activity returned by resolveActivity, while sendSms below
        // still gets the activity passed in.
        final Activity dialogActivity = ResourceUtils.resolveActivity(activity);
        final TwoButtonDialog dialog = new TwoButtonDialog(dialogActivity);
        dialog.setActionParams("new_sms_up_alert", "sent", "go_send", "close");
        dialog.showWithButtons(
                info.third,
                ResourceUtils.getString(activity, R.string.netease_mpay__login_has_send),
                ResourceUtils.getString(activity, R.string.netease_mpay__login_quick_edit),
                new TwoButtonDialog.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        // The dialog is not dismissed here. The listener receives it, so the
                        // retried login can close it after success or after an error that cannot
                        // be retried.
                        listener.onDialogReady(dialog);
                    }

                    @Override
                    public void onNegative() {
                        // Passes info.second and info.first to sendSms in the same order the send
                        // prompt uses.
                        SmsUtils.sendSms(activity, info.second, info.first);
                    }

                    @Override
                    public void onClose() {
                    }
                });
    }

    @Override
    public SmsCaptchaArgs parseIntent(Intent intent) {
        return new SmsCaptchaArgs(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmsCaptchaArgs args = (SmsCaptchaArgs) intentData;
        captchaView = new MobileVerifyContent(activity, new MobileVerifyContent.MobileVerifyData((args.mobile), args.resultOnly), new SmsCaptchaCallback(this));
        captchaView.show();
    }

    public static void showSmsDialog(final Activity activity, final ApiException.LoginInfo info, SmsDialogListener listener) {
        // When enabled is true, the plain send prompt is shown and listener is not used. Otherwise
        // the resend dialog takes the listener.
        if (info.enabled) {
            showSendCaptchaDialog(activity, info);
        } else {
            showResendDialog(activity, info, listener);
        }
    }

    private static void showSendCaptchaDialog(final Activity activity, final ApiException.LoginInfo info) {
        String text = info.third;
        // info.third is the message when present. Otherwise the template is filled with
        // info.second and then info.first.
        if (TextUtils.isEmpty(text)) {
            text = String.format(ResourceUtils.getString(activity, R.string.netease_mpay__login_upload_sms_template), info.second, info.first);
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setActionParams("sms_up_alert",
                "send",
                "cancel");
        // Only the send button is given a click handler; cancel gets null.
        builder.show(text,
                ResourceUtils.getString(activity, R.string.netease_mpay__login_send_captcha),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmsUtils.sendSms(activity, info.second, info.first);
                    }
                },
                ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                null,
                true);
    }

    /**
     * Lets a caller take over the resend dialog once the user takes its positive action.
     */
    public interface SmsDialogListener {
        void onDialogReady(final Dialog dialog);
    }
}
