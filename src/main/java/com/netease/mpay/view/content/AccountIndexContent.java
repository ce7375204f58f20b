/*
 * Shows the account index screen, which holds one of two pages: a user page listing known
 * accounts, and a one-pass page for logging in with a single mobile number. AccountIndexData
 * carries the account list, a one-shot opening message and, once set, the one-pass info. show()
 * reports the message, then picks the one-pass page if that info exists and the user page
 * otherwise. AccountIndexPageFactory builds each page when asked and passes its callbacks straight
 * to the AccountIndexListener, except the one-pass page's other-login action, which switches back
 * to the user page.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.view.subview.AccountAuthView;
import com.netease.mpay.view.subview.AccountLoginBuilder;
import com.netease.mpay.view.subview.SubViewSwitcher;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.OnePassLoginView;
import com.netease.mpay.widget.LoginGuide;

import java.util.ArrayList;

public class AccountIndexContent extends ContentBase {
    /**
     * Callbacks the pages forward to; onPasswordChanged and onError are not declared here and come
     * from ContentCallback.
     */
    public interface AccountIndexListener extends ContentCallback {
        void onAccountSelected(String userId);
        boolean hasPendingAction();
        void onLoginOther();
        void loadAccountIcon(ImageView icon);
        void openProtocol(String protocol);
        void openServiceRule();
        void onLogin(String userId);
        void onRuleChecked(boolean checked);
        void openPrivacyRule();
    }

    public static class AccountIndexData extends AccountLoginBuilder {
        /**
         * Null until setOnePassInfo runs; show() uses its presence to choose the one-pass page.
         */
        OnePassLoginView.OnePassInfo onePassInfo = null;
        String message;

        public AccountIndexData(ArrayList accounts) {
            super(accounts);
        }

        /**
         * The number the mobile field starts with: put first among the numbers offered.
         */
        public AccountIndexData setPresetMobile(String mobile) {
            if (!TextUtils.isEmpty(mobile)) {
                // Removing before inserting keeps a single copy: with ["a","b"] and "b" the list
                // becomes ["b","a"], not ["b","a","b"]. An empty or null mobile leaves the list
                // unchanged.
                account.remove(mobile);
                account.add(0, mobile);
            }
            return this;
        }

        /**
         * The message the page opens with (why it was opened), shown once when it shows.
         */
        public AccountIndexData setPresetOptions(String message) {
            this.message = message;
            return this;
        }

        void showMessage(ContentCallback listener) {
            // Reported through onError, the same path used for errors; clearing it afterwards
            // makes the next call a no-op.
            if (!TextUtils.isEmpty(message)) {
                listener.onError(message);
                message = null;
            }
        }

        public AccountIndexData setOnePassInfo(String protocol, String mobile, String token, int msgid) {
            // Replaces any earlier info; the one-pass page reads this object when it is created.
            onePassInfo = new OnePassLoginView.OnePassInfo(protocol, mobile, token, msgid);
            return this;
        }
    }

    /**
     * Built once per content; switchTo on it selects which page is displayed.
     */
    private AccountIndexPageFactory pageFactory;

    public AccountIndexContent(Activity activity, AccountIndexData data, AccountIndexListener listener, LoginGuide.LayoutHost runnableAssistant) {
        super(activity, data, listener, R.layout.netease_mpay__login_content, runnableAssistant);
        setIgnored(true);

        pageFactory = new AccountIndexPageFactory();
    }

    public class AccountIndexPageFactory extends SubViewSwitcher {
        private static final int PAGE_USER_INDEX = 0;
        private static final int PAGE_ONEPASS_INDEX = 1;

        private AccountIndexPageFactory() {
        }

        /**
         * Titles keyed by page; any other position gives null. The one-pass title depends on a
         * flag read from the LoginContext singleton.
         */
        @Override
        public String getTitle(int position) {
            switch (position) {
                case PAGE_ONEPASS_INDEX:
                    return LoginContext.getInstance().isDouYinCloud() ? "mobile_selfcheck_2" :
                            "mobile_selfcheck";
                case PAGE_USER_INDEX:
                    return "user_index";
                default:
                    return null;
            }
        }

        /**
         * Any position other than PAGE_ONEPASS_INDEX, not only PAGE_USER_INDEX, yields the user
         * page.
         */
        @Override
        public SubView createView(int position) {
            SubView view = null;
            switch (position) {
                case PAGE_ONEPASS_INDEX:
                    // Reads data.onePassInfo when the page is built, which is why showOnePass
                    // stores the info before switching.
                    view = new OnePassLoginView(activity, ((AccountIndexData) data).onePassInfo, new OnePassLoginView.OnePassListener() {
                        @Override
                        public void onOtherLogin() {
                            // Leaving the one-pass page lands on the user page instead of being
                            // forwarded to the listener.
                            showFirstPage();
                        }

                        @Override
                        public void loadAccountIcon(ImageView icon) {
                            ((AccountIndexListener) listener).loadAccountIcon(icon);
                        }

                        @Override
                        public void openProtocol(String protocol) {
                            ((AccountIndexListener) listener).openProtocol(protocol);
                        }

                        @Override
                        public void openServiceRule() {
                            ((AccountIndexListener) listener).openServiceRule();
                        }

                        @Override
                        public void onLogin(String mobile) {
                            ((AccountIndexListener) listener).onLogin(mobile);
                        }

                        @Override
                        public void onRuleChecked(boolean check) {
                            ((AccountIndexListener) listener).onRuleChecked(check);
                        }

                        @Override
                        public void openPrivacyRule() {
                            ((AccountIndexListener) listener).openPrivacyRule();
                        }

                        @Override
                        public void onPasswordChanged(String password) {
                            ((AccountIndexListener) listener).onPasswordChanged(password);
                        }
                    });
                    break;
                case PAGE_USER_INDEX:
                default:
                    // The user page gets a new AccountLoginBuilder filled from data's account
                    // list, mode and options rather than data itself, so it never sees the
                    // one-pass info or the message.
                    view = new AccountAuthView(activity, new AccountLoginBuilder(((AccountIndexData) data).account).withMode(((AccountIndexData) data).mode).withOptions(((AccountIndexData) data).options), new AccountAuthView.AccountAuthListener() {
                        @Override
                        public void onAccountSelected(String userId) {
                            ((AccountIndexListener) listener).onAccountSelected(userId);
                        }

                        @Override
                        public boolean hasPendingAction() {
                            return ((AccountIndexListener) listener).hasPendingAction();
                        }

                        @Override
                        public void onPasswordChanged(String password) {
                            ((AccountIndexListener) listener).onPasswordChanged(password);
                        }

                        @Override
                        public void onLoginOther() {
                            ((AccountIndexListener) listener).onLoginOther();
                        }
                    });
                    break;
            }

            return view;
        }

    }

    /**
     * Stores the info in data first, then switches, so a later show() also chooses the one-pass
     * page.
     */
    public void showOnePass(String protocol, String mobile, String token, int msgId) {
        ((AccountIndexData) data).setOnePassInfo(protocol, mobile, token, msgId);
        pageFactory.switchTo(AccountIndexPageFactory.PAGE_ONEPASS_INDEX);
    }

    @Override
    public void show() {
        ((AccountIndexData) data).showMessage(listener);
        if (null != ((AccountIndexData) data).onePassInfo) {
            pageFactory.switchTo(AccountIndexPageFactory.PAGE_ONEPASS_INDEX);
        }
        else {
            pageFactory.switchTo(AccountIndexPageFactory.PAGE_USER_INDEX);
        }
    }

    /**
     * Also the target of the one-pass page's other-login action.
     */
    public void showFirstPage() {
        pageFactory.switchTo(AccountIndexPageFactory.PAGE_USER_INDEX);
    }
}
