// Stand-in for the NetEase wallet (epay) SDK's user credentials (a URS login or a wallet account id).
package com.netease.epay.sdk.core;

import android.text.TextUtils;

public class UserCredentials {
    final String loginId;
    final String loginToken;
    final String loginKey;
    final String accountId;

    private UserCredentials(String loginId, String loginToken, String loginKey, String accountId) {
        this.loginId = loginId;
        this.loginToken = loginToken;
        this.loginKey = loginKey;
        this.accountId = accountId;
    }

    public static UserCredentials initWithToken(String loginId, String loginToken, String loginKey) {
        return new UserCredentials(loginId, loginToken, loginKey, null);
    }

    public static UserCredentials initWithAccountId(String accountId) {
        return new UserCredentials(null, null, null, accountId);
    }

    boolean isValid() {
        return !TextUtils.isEmpty(accountId)
                || !TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginToken) && !TextUtils.isEmpty(loginKey);
    }
}
