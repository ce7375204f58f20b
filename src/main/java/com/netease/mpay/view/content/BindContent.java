/*
 * Shows the guest-binding screen and chooses among three pages: a first bind page, a password page
 * for a single account, and a menu of accounts to bind. show() filters the raw list from BindData
 * into the content's own accounts list, skipping null entries and those of loginType 7. The result
 * of that filter decides which page to switch to. BindPageFactory builds each page when asked and
 * forwards its callbacks to the BindListener, except the first bind page's reset action, which
 * moves on to the password or menu page itself. The menu and first bind pages read the filtered
 * list, which only show() fills.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.view.subview.BindAccountView;
import com.netease.mpay.view.subview.BindView;
import com.netease.mpay.view.subview.PasswordLoginView;
import com.netease.mpay.view.subview.SubViewSwitcher;
import com.netease.mpay.view.subview.SubView;

import java.util.ArrayList;
import java.util.Iterator;

public class BindContent extends ContentBase {
    /**
     * Raw input: accounts is the full list to filter, and selected goes to the first bind page
     * unchanged.
     */
    public static class BindData {
        ArrayList accounts;
        ArrayList selected;

        public BindData(ArrayList accounts, ArrayList selected) {
            this.accounts = accounts;
            this.selected = selected;
        }
    }

    public interface BindListener extends ContentCallback {
        void onLoginSubmit(String account, String password, PasswordLoginView.LoginFailureCallback failureCallback);
        void onRetry();
        void onBack();
        String getPageName(int page);
        void onAccountSelected(String userId);
        void onAccountAction(View clickedView, TextView statusView, AccountInfo2 account);
        boolean hasPendingAction();
        void showPage(int from);
        void onLoginOther();
    }

    /**
     * Filtered copy filled by show(); the pages built by BindPageFactory read this list, not
     * data.accounts.
     */
    private ArrayList accounts = new ArrayList();
    private SubViewSwitcher pager;

    public BindContent(Activity activity, BindData data, BindListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__bind);
        pager = new BindPageFactory();
    }

    @Override
    public void show() {
        setIgnored(false);

        if (null != ((BindData) data).accounts) {
            for (Iterator iterator = ((BindData) data).accounts.iterator(); iterator.hasNext();) {
                // Entries are cast to AccountInfo2, so the raw list must hold only that type or
                // nulls.
                AccountInfo2 info = (AccountInfo2) iterator.next();
                if (info == null) {
                    continue;
                }
                // accounts of type 7 are not offered for binding
                if (7 != info.loginType) {
                    accounts.add(info);
                }
            }
        }

        // A shorter filtered list means at least one entry was dropped as null or type 7. For
        // example, three raw accounts with one of type 7 leave two; since 3 > 2, the first bind
        // page is shown.
        if (((BindData) data).accounts.size() > accounts.size()) {
            pager.switchTo(BindPageFactory.FIRST_BIND_PAGE);
        }
        else if (1 == ((BindData) data).accounts.size() && 1 == ((AccountInfo2)((BindData) data).accounts.get(0)).loginType) {
            pager.switchTo(BindPageFactory.URS_BIND_PAGE);
        }
        else {
            pager.switchTo(BindPageFactory.MENU_PAGE);
        }
    }

    /**
     * Opens the first bind page directly without filtering; the page sees whatever show() last put
     * in accounts.
     */
    public void showFirstPage() {
        setIgnored(false);
        pager.switchTo(BindPageFactory.FIRST_BIND_PAGE);
    }

    public class BindPageFactory extends SubViewSwitcher {
        static final int FIRST_BIND_PAGE = 0;
        static final int URS_BIND_PAGE = 1;
        static final int MENU_PAGE = 2;

        private BindPageFactory() {
        }

        /**
         * Unknown positions give a null title.
         */
        @Override
        public String getTitle(int position) {
            switch (position) {
                case URS_BIND_PAGE:
                    return "guest_bind_urs";
                case MENU_PAGE:
                    return "guest_bind_other";
                case FIRST_BIND_PAGE:
                    return "guest_bind_mobile";
                default:
                    return null;
            }
        }

        @Override
        public SubView createView(int position) {
            SubView view=null;
            switch (position) {
                case URS_BIND_PAGE:
                    // The password page takes its page name from the listener, keyed by
                    // URS_BIND_PAGE.
                    view = new PasswordLoginView(activity, new PasswordLoginView.PasswordParams(false, ((BindListener) listener).getPageName(URS_BIND_PAGE)), new PasswordLoginView.PasswordLoginListener() {
                        @Override
                        public void onLoginSubmit(String account, String password, PasswordLoginView.LoginFailureCallback failureCallback) {
                            ((BindListener) listener).onLoginSubmit(account, password, failureCallback);
                        }

                        @Override
                        public void onPasswordChanged(String password) {
                            ((BindListener) listener).onPasswordChanged(password);
                        }

                        @Override
                        public void onBack() {
                            ((BindListener) listener).onBack();
                        }

                        @Override
                        public void onRetry() {
                            ((BindListener) listener).onRetry();
                        }
                    });
                    break;
                // MENU_PAGE shares the default branch, so any position outside the three constants
                // builds the menu page.
                case MENU_PAGE:
                default:
                    // Uses BIND mode over the filtered accounts; choosing a channel forwards its
                    // value through showPage.
                    view = new BindAccountView(activity, new BindAccountView.BindData(BindAccountView.BindMode.BIND, accounts), new BindAccountView.BindListener() {
                        @Override
                        public void bindChannelView(View clickedView, TextView statusView, AccountInfo2 account) {
                            ((BindListener) listener).onAccountAction(clickedView, statusView, account);
                        }

                        @Override
                        public void onChannelClick(int from) {
                            ((BindListener) listener).showPage(from);
                        }
                    });
                    break;
                case FIRST_BIND_PAGE:
                    view = new BindView(activity, new BindView.BindViewParams(((BindData) data).selected, accounts), new BindView.BindViewListener() {
                        @Override
                        public void onReset() {
                            BindContent.this.setIgnored(true);
                            // After a reset, a single filtered account of loginType 1 leads to
                            // URS_BIND_PAGE and anything else to the menu.
                            if((null != accounts && 1 == accounts.size() && 1 == ((AccountInfo2) accounts.get(0)).loginType)) {
                                pager.switchTo(URS_BIND_PAGE);
                            }
                            else {
                                pager.switchTo(MENU_PAGE);
                            }
                        }

                        @Override
                        public void onAccountSelected(String userId) {
                            ((BindListener) listener).onAccountSelected(userId);
                        }

                        @Override
                        public boolean hasPendingAction() {
                            return ((BindListener) listener).hasPendingAction();
                        }

                        @Override
                        public void onPasswordChanged(String password) {
                            ((BindListener) listener).onPasswordChanged(password);
                        }

                        @Override
                        public void onLoginOther() {
                            ((BindListener) listener).onLoginOther();
                        }
                    });
                    break;
            }
            return view;
        }
    }
}
