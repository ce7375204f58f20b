/*
 * Login by a code in vcode mode. render builds the code input, an optional switch to mode 1, and a
 * VcodeSentInfo that shows the target number, a countdown and a resend link. Unlike SmsLoginView,
 * render does not request a code itself, and requestCode has no hold-back check. Each
 * VcodeSentInfo has one 60-count timer that it reuses; a successful send starts it and a failed
 * send shows the resend link.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.view.widget.VerificationCodeInput;
import com.netease.mpay.widget.CountdownTimer;
import com.netease.mpay.widget.SafeClickListener;

public class VcodeLoginView extends MobileCodeView {

    private VerificationCodeInput captchaEditor;
    /**
     * Created in render; requestCode and the resend link depend on it.
     */
    private VcodeSentInfo sentInfo;

    public VcodeLoginView(Activity activity, MobileCodeData values, MobileCodeListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_vvc_login), values, listener);
    }

    /**
     * Inner class, so the resend link calls the outer requestCode and the text reads the outer
     * data.
     */
    public class VcodeSentInfo {
        TextView sendInfo;
        View countdownView;
        TextView countdownText;
        TextView sendAgainView;

        CountdownTimer timer;

        public VcodeSentInfo(Activity activity, View rootView) {
            sendInfo = (TextView) rootView.findViewById(R.id.netease_mpay__sms_send_info);
            // The phone number from data is formatted before it is shown.
            sendInfo.setText(ResourceUtils.getString(VcodeLoginView.this.activity, R.string.netease_mpay__send_to, AccountUtils.toDisplayPhone(((MobileCodeData) data).phone)));
            countdownView = rootView.findViewById(R.id.netease_mpay__countdown);
            countdownText = (TextView) rootView.findViewById(R.id.netease_mpay__countdown_text);
            sendAgainView = (TextView) rootView.findViewById(R.id.netease_mpay__send_again);
            sendAgainView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    requestCode();
                }
            }.toListener());

            // The only timer this holder makes; startCountdown starts the same instance again each
            // time.
            timer = new CountdownTimer(activity, countdownText, 60, 1, new CountdownTimer.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Cancels the timer, hides the countdown and shows the resend link.
                    timer.cancel();
                    countdownView.setVisibility(View.GONE);
                    sendAgainView.setText(R.string.netease_mpay__send_again);
                    sendAgainView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Same steps as the finish callback; used when a send fails so the user can retry at once.
         */
        public void resetCountdown() {
            timer.cancel();
            countdownView.setVisibility(View.GONE);
            sendAgainView.setText(R.string.netease_mpay__send_again);
            sendAgainView.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the resend link, starts the timer, then shows the countdown.
         */
        public void startCountdown() {
            sendAgainView.setVisibility(View.GONE);
            timer.start();
            countdownView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void render() {
        captchaEditor = new VerificationCodeInput(rootView.findViewById(R.id.netease_mpay__sms_editor)) {
            @Override
            public void onSubmit(String captcha) {
                ((MobileCodeListener) listener).submitCaptcha(captcha);
            }

            @Override
            public void onIncomplete() {
                ((MobileCodeListener) listener).onError(ResourceUtils.getString(activity, R.string.netease_mpay__login_input_captcha));
            }
        };
        // The hint key differs from SmsLoginView, which passes "sms".
        captchaEditor.setHintText("vcode");
        View smsView = rootView.findViewById(R.id.netease_mpay__sms_login);
        // The vcodeEnabled flag controls the switch to mode 1; when false, the switch is hidden.
        if(! ((MobileCodeData)data).vcodeEnabled) {
            smsView.setVisibility(View.GONE);
        }else{
            smsView.setVisibility(View.VISIBLE);
            smsView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((MobileCodeListener) listener).switchMode(1);
                }
            }.toListener());
        }
        // Created last; requestCode cannot run before this point without a null sentInfo.
        sentInfo = new VcodeSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    @Override
    public void onDestroyView() {
        // Assumes render has run, since captchaEditor is created there.
        captchaEditor.reset();
    }

    public static VcodeSentInfo getSentInfo(VcodeLoginView view) {
        return view.sentInfo;
    }

    @Override
    public void requestCode() {
        ((MobileCodeListener) listener).sendCode(new MobileSmsView.VerifyCallback() {
            @Override
            public void onSuccess() {
                getSentInfo(VcodeLoginView.this).startCountdown();
            }

            @Override
            public void onFailure() {
                getSentInfo(VcodeLoginView.this).resetCountdown();
            }
        });
    }
}
