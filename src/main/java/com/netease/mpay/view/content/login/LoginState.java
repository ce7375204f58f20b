package com.netease.mpay.view.content.login;

import android.text.TextUtils;

import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.subview.OnePassLoginView;

import java.util.ArrayList;

/**
 * What the login page shows: the server's login channels, which entry pages are on, the saved
 * accounts and a one-pass number when one was fetched.
 */
public class LoginState {
    final AccountInfo2.AccountListData accountList;
    final boolean mobileEnabled;
    final boolean mobile2Enabled;
    final boolean ursEnabled;
    final boolean skipMigration;
    final String tip;
    final int preferInfo;
    final int userInfo;
    final ArrayList mobileInfo = new ArrayList();
    final ArrayList mobile2Info = new ArrayList();
    AccountInfo2 ursInfo;
    OnePassLoginView.OnePassInfo onePassInfo;
    AccountRecord user;
    AccountConfig accounts;
    private boolean otherLoginMode;

    public LoginState(AccountInfo2.AccountListData accountList, boolean mobileEnabled, boolean mobile2Enabled,
            boolean ursEnabled, boolean skipMigration, String tip, int noticeType, int preferInfo, int userInfo) {
        this.accountList = accountList;
        this.mobileEnabled = mobileEnabled;
        this.mobile2Enabled = mobile2Enabled;
        this.ursEnabled = ursEnabled;
        this.skipMigration = skipMigration;
        this.tip = tip;
        this.preferInfo = preferInfo;
        this.userInfo = userInfo;
        if (ursEnabled && accountList != null) {
            for (Object channel : accountList.getLoginChannels()) {
                if (((AccountInfo2) channel).loginType == 1) {
                    ursInfo = (AccountInfo2) channel;
                }
            }
        }
    }

    /** The login screen's form: the notice comes as the config's text rather than a type. */
    public LoginState(AccountInfo2.AccountListData accountList, boolean mobileEnabled, boolean mobile2Enabled,
            boolean ursEnabled, boolean skipMigration, String tip, String notice, int preferInfo, int userInfo) {
        this(accountList, mobileEnabled, mobile2Enabled, ursEnabled, skipMigration, tip, 0, preferInfo, userInfo);
    }

    public void setOtherLoginMode(boolean otherLoginMode) {
        this.otherLoginMode = otherLoginMode;
    }

    /**
     * The saved accounts; the mobiles of mobile (7) and mobile2 (14) accounts fill the number
     * lists of the mobile pages, latest first.
     */
    public void setAccounts(AccountRecord user, AccountConfig accounts) {
        this.user = user;
        this.accounts = accounts;
        mobileInfo.clear();
        mobile2Info.clear();
        if (accounts == null) {
            return;
        }
        for (Object entry : accounts.entries) {
            AccountRecord record = (AccountRecord) entry;
            if (TextUtils.isEmpty(record.mobile)) {
                continue;
            }
            ArrayList numbers = record.loginType == 7 ? mobileInfo : record.loginType == 14 ? mobile2Info : null;
            if (numbers != null && !numbers.contains(record.mobile)) {
                numbers.add(record.mobile);
            }
        }
    }

    /**
     * A fetched one-pass number with the operator's protocol (title and link).
     */
    public void setOnePass(String mobile, String protocolTitle, String protocolUrl) {
        onePassInfo = new OnePassLoginView.OnePassInfo(mobile, protocolTitle, protocolUrl, 7);
    }

    public boolean hasAccount() {
        return !otherLoginMode && accounts != null && !accounts.entries.isEmpty();
    }

    /**
     * Auto-login is allowed only when the page would show no saved account or one-pass entry.
     */
    public boolean isAutoLoginAllowed() {
        return !hasAccount() && onePassInfo == null;
    }
}
