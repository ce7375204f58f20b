/*
 * Shows a second-step mobile login with an SMS page at position 1 and a vcode page at position 2.
 * Mobile2Data's response supplies the starting page and the mobile number. show() switches to that
 * page and asks its view to request a code. Each page gets its own Mobile2Callback bound to its
 * position. When a code is sent or the mode changes, the callback tears down that page's view
 * before handing control back to the Mobile2Listener. resetPage lets the owner do the same
 * teardown from outside.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.view.subview.MobileCodeView;
import com.netease.mpay.view.subview.SmsLoginView;
import com.netease.mpay.view.subview.SubViewSwitcher;
import com.netease.mpay.view.subview.MobileSmsView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.VcodeLoginView;
import com.netease.mpay.widget.LoginGuide;

public class Mobile2LoginContent extends ContentBase {
    public static class Mobile2Data {
        String account;
        LoginResponseB response;

        public Mobile2Data(String account, LoginResponseB response) {
            this.account = account;
            this.response = response;
        }
    }

    public interface Mobile2Listener extends ContentCallback {
        void onVerifyResult(int page, MobileSmsView.VerifyCallback callback);

        void onSmsSent(int page, String phone);

        void switchPage(int page);
    }

    private Mobile2PageFactory pageFactory;


    public Mobile2LoginContent(Activity activity, Mobile2Data data, Mobile2Listener listener, LoginGuide.LayoutHost runnableAssistant) {
        super(activity, data, listener, R.layout.netease_mpay__mobile2_login, runnableAssistant);
        pageFactory = new Mobile2PageFactory();
    }

    @Override
    public void show() {
        setIgnored(true);
        // The switch comes before refreshView, which looks the page's view up with getView and
        // does nothing when there is none or it is not a MobileCodeView.
        pageFactory.switchTo(((Mobile2Data) data).response.page);
        pageFactory.refreshView(((Mobile2Data) data).response.page);
    }

    /**
     * Positions follow createView: 2 is the vcode page and anything else the SMS page.
     */
    public void switchPage(int position) {
        pageFactory.switchTo(position);
    }

    /**
     * Ends the code view at that position through onDestroyView; other view types are left alone.
     */
    public void resetPage(int position) {
        pageFactory.clearView(position);
    }

    public class Mobile2PageFactory extends SubViewSwitcher {
        /**
         * One MobileCodeData is shared by both pages, built from the response's mobile number.
         */
        MobileCodeView.MobileCodeData codeParams;

        private Mobile2PageFactory() {
            // Reads the outer content's data, which the super constructor has already stored when
            // this factory is created.
            codeParams = new MobileCodeView.MobileCodeData(0, ((Mobile2Data) data).response.mobile, true, true);
        }

        private void refreshView(int position) {
            SubView view = getView(position);
            if (null != view && view instanceof MobileCodeView) {
                ((MobileCodeView)view).requestCode();
            }
        }

        private void clearView(int position) {
            SubView view = getView(position);
            if (null != view && view instanceof MobileCodeView) {
                ((MobileCodeView)view).onDestroyView();
            }
        }

        /**
         * Only positions 1 and 2 have titles; any other gives null.
         */
        @Override
        public String getTitle(int position) {
            switch (position) {
                case 2:
                    return "other_mobile_vcode";
                case 1:
                    return "other_mobile_sms";
                default:
                    return null;
            }
        }

        @Override
        public SubView createView(int position) {
            SubView view=null;
            switch (position) {
                case 2:
                    view = new VcodeLoginView(activity, codeParams, new Mobile2Callback(position));
                    break;

                // Position 1 and every unknown position build the SMS page.
                case 1:
                default:
                    view = new SmsLoginView(activity, codeParams, new Mobile2Callback(position));
                    break;
            }

            return view;
        }
    }

    public class Mobile2Callback implements MobileCodeView.MobileCodeListener {
        /**
         * The page position this callback was created for; it is passed to the listener so the
         * listener knows which page acted.
         */
        private final int index;

        private Mobile2Callback(int index) {
            this.index = index;
        }

        @Override
        public void sendCode(MobileSmsView.VerifyCallback callback) {
            // pageFactory is null only until the content constructor assigns it; the guard skips
            // the teardown in that case.
            if (pageFactory != null) {
                pageFactory.clearView(index);
            }
            ((Mobile2Listener)listener).onVerifyResult(index, callback);
        }

        @Override
        public void onPasswordChanged(String password) {
            ((Mobile2Listener)listener).onPasswordChanged(password);
        }

        @Override
        public void submitCaptcha(String phone) {
            ((Mobile2Listener) listener).onSmsSent(index, phone);
        }

        @Override
        public void switchMode(int from) {
            // Tears down the current page before asking the listener to switch; from is forwarded
            // unchanged.
            if (pageFactory != null) {
                pageFactory.clearView(index);
            }
            ((Mobile2Listener)listener).switchPage(from);
        }
    }
}
