package com.netease.mpay.storage.module;

/** What a stored account is, read from its record. */
public class AccountHelper {
    /** A guest account: login type 2, made for the device without any sign-in. */
    public static boolean isGuestAccount(AccountRecord account) {
        return account != null && account.loginType == 2;
    }
}
