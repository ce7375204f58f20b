/*
 * Shows an SMS check for a phone number: render fills the title with the masked phone, or hides it
 * when phone is empty, builds an SmsCodeView whose resend and verify actions go through listener
 * methods, and shows or hides skip according to hideSkip. render ends by requesting a code, so the
 * first show already sends one; later requests come from the resend action through verifyAgain. A
 * successful send starts the SmsCodeView countdown, and a failed one changes nothing on screen.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.view.widget.SmsCodeView;
import com.netease.mpay.widget.SafeClickListener;

public class MobileVerifyView extends SubView {
    /**
     * Abstract with no abstract members, so callers pass a subclass instance; phone drives the
     * title and hideSkip removes skip and its divider.
     */
    public static abstract class MobileVerifyParams {
        String phone;
        boolean hideSkip;

        public MobileVerifyParams(String phone, boolean hideSkip) {
            this.phone = phone;
            this.hideSkip = hideSkip;
        }
    }

    public interface MobileVerifyListener extends SubViewListener {
        void onCodeChanged(String str);

        void verifySms(MobileSmsView.VerifyCallback callback);

        void onSkip();

        void onAssist();
    }

    private SmsCodeView verifyEditor;

    public MobileVerifyView(Activity activity, MobileVerifyParams data, MobileVerifyListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_verify), data, listener);
    }

    @Override
    public void render() {
        TextView titleView = (TextView) rootView.findViewById(R.id.netease_mpay__title);
        if (!TextUtils.isEmpty(((MobileVerifyParams) data).phone)) {
            titleView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__verify_sms_title, AccountUtils.toDisplayPhone(((MobileVerifyParams) data).phone)));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // One listener is shared by the SmsCodeView and the verify button, so both submit whatever
        // code the editor holds at tap time.
        SafeClickListener verifyListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((MobileVerifyListener) listener).onCodeChanged(getVerifyEditor(MobileVerifyView.this).getCode());
            }
        }.create();
        verifyEditor = new SmsCodeView(activity, rootView.findViewById(R.id.netease_mpay__sms_editor), new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                verifyAgain(MobileVerifyView.this);
            }
        }.create(), verifyListener);
        verifyEditor.setHint(ResourceUtils.getString(activity, R.string.netease_mpay__urs_login_sms_hint));
        rootView.findViewById(R.id.netease_mpay__verify).setOnClickListener(verifyListener);
        View assistView = rootView.findViewById(R.id.netease_mpay__assist);
        View divider = rootView.findViewById(R.id.netease_mpay__divider);
        View skipView = rootView.findViewById(R.id.netease_mpay__skip);
        assistView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((MobileVerifyListener) listener).onAssist();
            }
        });
        if (((MobileVerifyParams) data).hideSkip) {
            divider.setVisibility(View.GONE);
            skipView.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((MobileVerifyListener) listener).onSkip();
                }
            }.create());
        }
        // Runs after every widget is wired, so the success callback can reach verifyEditor.
        this.sendVerifyCode();
    }

    private void sendVerifyCode() {
        ((MobileVerifyListener) listener).verifySms(new MobileSmsView.VerifyCallback() {
            @Override
            public void onSuccess() {
                getVerifyEditor(MobileVerifyView.this).startCountdown(activity);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Static entry used by the resend click; it repeats the same send that render makes.
     */
    public static void verifyAgain(MobileVerifyView view) {
        view.sendVerifyCode();
    }

    public static SmsCodeView getVerifyEditor(MobileVerifyView view) {
        return view.verifyEditor;
    }
}
