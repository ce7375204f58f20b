/*
 * Login by a code sent over SMS. render builds the code input, optionally a switch to mode 2, and
 * an SmsSentInfo that shows the target number, a countdown and a resend link; modes 30 and 31
 * request a code at once. requestCode first asks LoginContext.SmsSendRecorder whether to hold
 * back. If so, it only resumes a countdown for the remaining seconds; otherwise the listener sends
 * the code, and success starts the 60-count countdown and records the send, while failure shows
 * the resend link.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.view.widget.VerificationCodeInput;
import com.netease.mpay.widget.CountdownTimer;
import com.netease.mpay.widget.SafeClickListener;

public class SmsLoginView extends MobileCodeView {

    private VerificationCodeInput captchaEditor;
    /**
     * Created in render; requestCode and the resend link both depend on it.
     */
    private SmsSentInfo sentInfo;

    public SmsLoginView(Activity activity, MobileCodeData values, MobileCodeListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_sms_login), values, listener);
    }

    /**
     * Inner class, so it reads the outer data and calls the outer requestCode from the resend
     * link.
     */
    public class SmsSentInfo {
        TextView sendInfo;
        View countdownView;
        TextView countdownText;
        TextView sendAgainView;

        /**
         * Built once and reused by every startCountdown call.
         */
        private final CountdownTimer defaultTimer;

        /**
         * The timer in use, either defaultTimer or one made by restartCountdown.
         */
        CountdownTimer timer;

        public SmsSentInfo(Activity activity, View rootView) {
            sendInfo = (TextView) rootView.findViewById(R.id.netease_mpay__sms_send_info);
            // The phone number from data is formatted before it is shown.
            sendInfo.setText(ResourceUtils.getString(SmsLoginView.this.activity, R.string.netease_mpay__send_to, AccountUtils.toDisplayPhone(((MobileCodeData) data).phone)));
            countdownView = rootView.findViewById(R.id.netease_mpay__countdown);
            countdownText = (TextView) rootView.findViewById(R.id.netease_mpay__countdown_text);
            sendAgainView = (TextView) rootView.findViewById(R.id.netease_mpay__send_again);
            sendAgainView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    requestCode();
                }
            }.toListener());

            defaultTimer = createDefaultTimer(activity);
            timer = defaultTimer;
        }

        private CountdownTimer createTimer(Activity activity,int counts){
            // The finish callback cancels whatever timer is in the field when it fires, which may
            // differ from the timer that created this callback.
            return new CountdownTimer(activity, countdownText, counts, 1, new CountdownTimer.OnFinishListener() {
                @Override
                public void onFinish() {
                    timer.cancel();
                    countdownView.setVisibility(View.GONE);
                    sendAgainView.setText(R.string.netease_mpay__send_again);
                    sendAgainView.setVisibility(View.VISIBLE);
                }
            });
        }

        private CountdownTimer createDefaultTimer(Activity activity) {
            return createTimer(activity,60);
        }

        /**
         * Hides the resend link, starts the timer, then shows the countdown.
         */
        private void beginCountdown() {
            sendAgainView.setVisibility(View.GONE);
            timer.start();
            countdownView.setVisibility(View.VISIBLE);
        }

        /**
         * Goes back to the shared 60-count timer after any restartCountdown.
         */
        public void startCountdown() {
            timer = defaultTimer;
            beginCountdown();
        }

        /**
         * Builds a fresh timer of the given length, for example 42 when the recorder reports 42
         * seconds left.
         */
        public void restartCountdown(int seconds){
            timer = createTimer(SmsLoginView.this.activity,seconds);
            beginCountdown();
        }

        /**
         * Same steps as the timer's finish callback; used when a send fails so the user can retry
         * at once.
         */
        public void onCountdownFinished() {
            timer.cancel();
            countdownView.setVisibility(View.GONE);
            sendAgainView.setText(R.string.netease_mpay__send_again);
            sendAgainView.setVisibility(View.VISIBLE);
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
        // The hint key differs from VcodeLoginView, which passes "vcode".
        captchaEditor.setHintText("sms");
        View vvcView = rootView.findViewById(R.id.netease_mpay__vvc_login);
        // When vvcEnabled is false the switch is hidden; otherwise a click asks the listener to
        // switch to mode 2.
        if(!((MobileCodeData)data).vvcEnabled) {
            vvcView.setVisibility(View.GONE);
        }else{
            vvcView.setVisibility(View.VISIBLE);
            vvcView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((MobileCodeListener) listener).switchMode(2);
                }
            }.toListener());
        }
        // Must be created before the auto-request below, because requestCode uses sentInfo.
        sentInfo = new SmsSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));

        int mode = ((MobileCodeData) data).mode;
        // these modes send a code as soon as the view is shown
        if (mode == 30 || mode == 31) {
            requestCode();
        }
    }

    @Override
    public void onDestroyView() {
        // Assumes render has run, since captchaEditor is created there.
        captchaEditor.reset();
    }

    public static SmsSentInfo getSentInfo(SmsLoginView view){
        return view.sentInfo;
    }

    @Override
    public void requestCode() {
        // While the recorder holds sends back, no code is sent; the countdown restarts at the
        // remaining seconds instead.
        if(LoginContext.SmsSendRecorder.shouldIntercept()){
            int remainTime = LoginContext.SmsSendRecorder.getRemainingSeconds();
            sentInfo.restartCountdown(remainTime);
            return;
        }
        ((MobileCodeListener) listener).sendCode(new MobileSmsView.VerifyCallback() {
            @Override
            public void onSuccess() {
                // The send is recorded only on success, so a failed send does not start the
                // hold-back window.
                getSentInfo(SmsLoginView.this).startCountdown();
                LoginContext.SmsSendRecorder.record();
            }

            @Override
            public void onFailure() {
                getSentInfo(SmsLoginView.this).onCountdownFinished();
            }
        });
    }
}
