package com.netease.mpay.storage.module;

import android.text.TextUtils;

/** Questions the login lists ask of a saved account. */
public class AccountRecordUtils {
    public static boolean hasMobile(AccountRecord record) {
        return !TextUtils.isEmpty(record.mobile);
    }

    /** The account logs in through its linked mobile, so without the related login it must log in again to link anew. */
    public static boolean canRelink(AccountRecord record) {
        return record.mobileLinked && hasMobile(record);
    }

    /** Whether the account's mobile is linked to it for login. */
    public static boolean isLinked(AccountRecord record) {
        return record.mobileLinked;
    }
}
