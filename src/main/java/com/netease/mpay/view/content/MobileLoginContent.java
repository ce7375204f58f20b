/*
 * Shows mobile login with two pages, SMS login and password login, chosen by the smsLogin flag in
 * MobileLoginData. show() either switches to the SMS page and starts verification on it, or
 * switches to the password page. switchToPassword and switchToSms let the owner flip between the
 * pages later, and showPasswordReset clears the SMS editor. The page callbacks are forwarded
 * unchanged to the MobileLoginListener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.MobilePassLoginView;
import com.netease.mpay.view.subview.SubViewSwitcher;
import com.netease.mpay.view.subview.MobileSmsView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.widget.LoginGuide;

public class MobileLoginContent extends ContentBase {
    public static class MobileLoginData {
        /**
         * True opens on the SMS page, false on the password page.
         */
        boolean smsLogin;

        public MobileLoginData(boolean smsLogin, boolean mobileEditable, String mobile) {
            this.smsLogin = smsLogin;
            this.mobileEditable = mobileEditable;
            this.mobile = mobile;
        }
        /**
         * Passed to the SMS page to decide whether the number can be edited; the password page
         * gets only mobile.
         */
        boolean mobileEditable;
        String mobile;
    }

    public interface MobileLoginListener extends ContentCallback {
        void verifySms(MobileSmsView.VerifyCallback callback);
        void onAssist();
        void onCodeChanged(String address);
        void onPassLogin();
        void onLoginPassword(String username);
        void onSmsLogin();
    }

    private MobileLoginPageFactory pageFactory;

    public MobileLoginContent(Activity activity, MobileLoginData data,MobileLoginListener listener, LoginGuide.LayoutHost runnableAssistant) {
        super(activity, data,listener,R.layout.netease_mpay__mobile_login, runnableAssistant);
        pageFactory = new MobileLoginPageFactory();
    }

    @Override
    public void show() {
        setIgnored(true);

        if (((MobileLoginData) data).smsLogin) {
            this.pageFactory.switchTo(MobileLoginPageFactory.PAGE_SMS_LOGIN);
            // Verification starts right after the switch, on the view getView returns for the SMS
            // page; showSms does nothing if there is none.
            this.pageFactory.showSms();
        }
        else {
            this.pageFactory.switchTo(MobileLoginPageFactory.PAGE_PASSWORD_LOGIN);
        }
    }

    public void switchToPassword() {
        pageFactory.switchTo(MobileLoginPageFactory.PAGE_PASSWORD_LOGIN);
    }

    /**
     * Only switches; unlike show(), it does not start verification.
     */
    public void switchToSms() {
        pageFactory.switchTo(MobileLoginPageFactory.PAGE_SMS_LOGIN);
    }

    /**
     * Clears the SMS page's editor without switching pages.
     */
    public void showPasswordReset() {
        pageFactory.clearSms();
    }

    public class MobileLoginPageFactory extends SubViewSwitcher {
        private static final int PAGE_SMS_LOGIN = 0;
        private static final int PAGE_PASSWORD_LOGIN = 1;

        private MobileLoginPageFactory() {
        }

        /**
         * Unknown positions give null.
         */
        @Override
        public String getTitle(int position) {
            switch (position) {
                case PAGE_PASSWORD_LOGIN:
                    return "mobile_pwd_login";
                case PAGE_SMS_LOGIN:
                    return "mobile_sms_login";
                default:
                    return null;
            }
        }

        @Override
        public SubView createView(int position) {
            SubView view=null;
            switch (position) {
                case PAGE_PASSWORD_LOGIN:
                    // The password page is built from the mobile alone.
                    view = new MobilePassLoginView(activity, ((MobileLoginData) data).mobile, new MobilePassLoginView.MobilePassLoginListener() {
                        @Override
                        public void onAssist() {
                            ((MobileLoginListener)listener).onAssist();
                        }

                        @Override
                        public void onLoginPassword(String password) {
                            ((MobileLoginListener)listener).onLoginPassword(password);
                        }

                        @Override
                        public void onSmsLogin() {
                            ((MobileLoginListener)listener).onSmsLogin();
                        }
                    });
                    break;
                // Position 0 and any unknown position build the SMS page.
                case PAGE_SMS_LOGIN:
                default:
                    // The SMS page gets both the mobile and its editable flag.
                    view = new MobileSmsView(activity, new MobileSmsView.SmsParams(((MobileLoginData) data).mobile, ((MobileLoginData) data).mobileEditable), new MobileSmsView.SmsViewListener() {
                        @Override
                        public void verifySms(MobileSmsView.VerifyCallback callback) {
                            ((MobileLoginListener)listener).verifySms(callback);
                        }

                        @Override
                        public void onAssist() {
                            ((MobileLoginListener)listener).onAssist();
                        }

                        @Override
                        public void onCodeChanged(String address) {
                            ((MobileLoginListener)listener).onCodeChanged(address);
                        }

                        @Override
                        public void onPassLogin() {
                            ((MobileLoginListener)listener).onPassLogin();
                        }
                        @Override
                        public void onPasswordChanged(String password) {
                            ((MobileLoginListener)listener).onPasswordChanged(password);
                        }
                    });
                    break;
            }
            return view;
        }

        /**
         * Starts verification only when the SMS page's view is present and is a MobileSmsView.
         */
        private void showSms() {
            SubView view = getView(MobileLoginPageFactory.PAGE_SMS_LOGIN);
            if (null != view && view instanceof MobileSmsView) {
                ((MobileSmsView)view).startVerify();
            }
        }

        /**
         * Same lookup as showSms, but clears the editor instead.
         */
        private void clearSms() {
            SubView view = getView(MobileLoginPageFactory.PAGE_SMS_LOGIN);
            if (null != view && view instanceof MobileSmsView) {
                ((MobileSmsView)view).clearEditor();
            }
        }
    }

}
