package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

/**
 * Base of the code login pages (SMS code, voice code) for one mobile number.
 */
public abstract class MobileCodeView extends SubView {
    /**
     * mode: the login type the code is for; vvcEnabled offers the voice-code page from the SMS
     * page, vcodeEnabled the SMS page from the voice-code page.
     */
    public static class MobileCodeData {
        final int mode;
        final String phone;
        final boolean vvcEnabled;
        final boolean vcodeEnabled;

        public MobileCodeData(int mode, String phone, boolean vvcEnabled, boolean vcodeEnabled) {
            this.mode = mode;
            this.phone = phone;
            this.vvcEnabled = vvcEnabled;
            this.vcodeEnabled = vcodeEnabled;
        }
    }

    public interface MobileCodeListener extends SubViewListener {
        void sendCode(MobileSmsView.VerifyCallback callback);

        void submitCaptcha(String captcha);

        /**
         * 1: the SMS page, 2: the voice-code page.
         */
        void switchMode(int mode);
    }

    public MobileCodeView(Activity activity, View rootView, MobileCodeData data, MobileCodeListener listener) {
        super(activity, rootView, data, listener);
    }

    public abstract void requestCode();

    public abstract void onDestroyView();
}
