package com.netease.mpay.storage.module;

/** Login rules read from a stored account. */
public class AccountUtils {
    /** The account verifies by mobile (verify type 7, the mobile login) before it may log in again. */
    public static boolean needsMobileVerify(AccountRecord account) {
        return account != null && account.verifyType == 7;
    }
}
