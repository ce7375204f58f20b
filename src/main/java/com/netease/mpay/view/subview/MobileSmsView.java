/*
 * Drives the SMS-code login panel: render wires a code input that forwards a complete code to
 * onCodeChanged and reports an incomplete one through onError, shows or hides the password-login
 * entry, and builds SmsSentInfoPanel for the masked phone and the resend countdown. startVerify is
 * the one path for sending a code; it consults LoginContext.SmsSendRecorder and the listener's
 * verifySms, and the callback decides whether the countdown restarts or the send-again link
 * returns. smsEditor and sentInfo are set only in render, so show must have run before startVerify
 * or clearEditor is called.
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

public class MobileSmsView extends SubView {
    /**
     * Outcome of a send request handed to verifySms; MobileVerifyView uses the same callback type.
     */
    public interface VerifyCallback {
        void onSuccess();

        void onFailure();
    }

    public interface SmsViewListener extends SubViewListener {
        void onAssist();

        void onCodeChanged(String code);

        void verifySms(VerifyCallback callback);

        void onPassLogin();
    }

    private VerificationCodeInput smsEditor;
    private SmsSentInfoPanel sentInfo;

    /**
     * Constructor data for this view; phone is shown masked in the sent-info line, and
     * hideOtherLogin removes the password-login entry together with its divider.
     */
    public static class SmsParams {
        String phone;
        boolean hideOtherLogin;

        public SmsParams(String phone, boolean hideOtherLogin) {
            this.phone = phone;
            this.hideOtherLogin = hideOtherLogin;
        }
    }

    /**
     * Shows the "sent to" text and swaps between a running countdown and the send-again link;
     * timer is whichever countdown is current, while initialTimer is the fixed 60-second one.
     */
    public class SmsSentInfoPanel {
        TextView sendInfo;
        View countdownView;
        TextView countdownText;
        TextView sendAgain;
        private final CountdownTimer initialTimer;
        CountdownTimer timer;

        public SmsSentInfoPanel(Activity activity, View panel) {
            sendInfo = (TextView) panel.findViewById(R.id.netease_mpay__sms_send_info);
            // Reads data as SmsParams, so the view must be built with SmsParams; this runs inside
            // render, after data is set.
            sendInfo.setText(ResourceUtils.getString(MobileSmsView.this.activity,
                    R.string.netease_mpay__send_to, AccountUtils.toDisplayPhone(((SmsParams) data).phone)));

            countdownView = panel.findViewById(R.id.netease_mpay__countdown);

            countdownText = (TextView) panel.findViewById(R.id.netease_mpay__countdown_text);
            sendAgain = (TextView) panel.findViewById(R.id.netease_mpay__send_again);
            sendAgain.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Clears any typed code before a new one is requested.
                    if (getSmsEditor(MobileSmsView.this) != null) {
                        getSmsEditor(MobileSmsView.this).reset();
                    }
                    startVerify();
                }
            }.create());
            this.initialTimer = this.initTimer(activity);
            this.timer = this.initialTimer;
        }

        private CountdownTimer initTimer(Activity activity) {
            return this.createTimer(activity, 60);
        }

        private void showCountdown() {
            sendAgain.setVisibility(View.GONE);
            this.timer.start();
            countdownView.setVisibility(View.VISIBLE);
        }

        public void restartCountdown() {
            // Switches back to the 60-second timer, discarding any shorter timer set by
            // startCountdown.
            this.timer = initialTimer;
            this.showCountdown();
        }

        private CountdownTimer createTimer(Activity activity, int initialVal) {
            return new CountdownTimer(activity, countdownText, initialVal, 1, new CountdownTimer.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Cancels the timer field, which is the timer started last, then hides the
                    // countdown and shows send-again.
                    timer.cancel();
                    countdownView.setVisibility(View.GONE);

                    sendAgain.setText(R.string.netease_mpay__send_again);
                    sendAgain.setVisibility(View.VISIBLE);
                }
            });
        }

        public void startCountdown(int remainingSeconds) {
            // A fresh timer is built on each call so it counts from remainingSeconds; for example,
            // 42 shows a 42-second countdown instead of 60.
            this.timer = createTimer(MobileSmsView.this.activity, remainingSeconds);
            this.showCountdown();
        }

        /**
         * Used when sending fails: stops the countdown and brings back the send-again link at
         * once, the same end state as a timer that ran out.
         */
        public void onCountdownFinished() {
            this.timer.cancel();
            countdownView.setVisibility(View.GONE);

            sendAgain.setText(R.string.netease_mpay__send_again);
            sendAgain.setVisibility(View.VISIBLE);
        }
    }

    public MobileSmsView(Activity activity, SmsParams data, SmsViewListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_sms_login), data, listener);
    }

    public static VerificationCodeInput getSmsEditor(MobileSmsView v) {
        return v.smsEditor;
    }

    public static SmsSentInfoPanel getSentInfo(MobileSmsView v) {
        return v.sentInfo;
    }

    @Override
    public void render() {
        (smsEditor = new VerificationCodeInput(rootView.findViewById(R.id.netease_mpay__sms_editor)) {
            @Override
            public void onSubmit(String code) {
                ((SmsViewListener) listener).onCodeChanged(code);
            }

            @Override
            public void onIncomplete() {
                ((SmsViewListener) listener).onError(ResourceUtils.getString(activity,
                        R.string.netease_mpay__login_input_captcha));
            }
        }).setHintText("sms");

        View otherLoginView = rootView.findViewById(R.id.netease_mpay__pass_login);
        View divider = rootView.findViewById(R.id.netease_mpay__selector_divider);
        // Divider and entry are hidden together so no separator is left behind.
        if (((SmsParams) data).hideOtherLogin) {
            divider.setVisibility(View.GONE);
            otherLoginView.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);

            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((SmsViewListener) listener).onPassLogin();
                }
            }.create());
        }

        View assistView = rootView.findViewById(R.id.netease_mpay__assist);
        assistView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((SmsViewListener) listener).onAssist();
            }
        }.create());

        // Built last; its constructor reads data, and its send-again click calls startVerify,
        // which uses this field.
        sentInfo = new SmsSentInfoPanel(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    public void startVerify() {
        // While the recorder intercepts, no request is made; the countdown only resumes with the
        // seconds the recorder still reports.
        if (LoginContext.SmsSendRecorder.shouldIntercept()) {
            sentInfo.startCountdown(LoginContext.SmsSendRecorder.getRemainingSeconds());
            return;
        }

        ((SmsViewListener) listener).verifySms(new VerifyCallback() {
            @Override
            public void onSuccess() {
                // The 60-second countdown restarts and the send is recorded, which later
                // shouldIntercept checks read.
                sentInfo.restartCountdown();
                LoginContext.SmsSendRecorder.record();
            }

            @Override
            public void onFailure() {
                sentInfo.onCountdownFinished();
            }
        });
    }

    public void clearEditor() {
        this.smsEditor.reset();
    }
}
