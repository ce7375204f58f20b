package com.netease.mpay.storage.consts;

import android.util.SparseArray;

/**
 * The login types (channel ids of the login screen) by name, as logs and login analytics name
 * them, and what each type supports.
 */
public class LoginTypeNames {
    public static final String NETEASE = "netease";
    public static final String MOBILE = "mobile";
    public static final String MOBILE2 = "mobile2";

    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(1, NETEASE);
        NAMES.put(2, "guest");
        NAMES.put(3, "weibo");
        NAMES.put(4, "facebook");
        NAMES.put(5, "google");
        NAMES.put(7, MOBILE);
        NAMES.put(9, "weixin");
        NAMES.put(10, "qq");
        NAMES.put(14, MOBILE2);
        NAMES.put(17, "qrcode");
        NAMES.put(18, "battlenet");
        NAMES.put(19, "yixin");
        NAMES.put(21, "douyin");
        NAMES.put(22, "apple");
        NAMES.put(23, "mowang");
        NAMES.put(24, "dashen");
        NAMES.put(25, "neteaseoauth");
        NAMES.put(29, "kk");
        NAMES.put(30, "douyin_cloud");
        NAMES.put(31, "douyin_cloud");
    }

    /** The type's name, or "unknown" for a type the SDK does not know. */
    public static String getName(int loginType) {
        return NAMES.get(loginType, "unknown");
    }

    public static boolean isValid(int loginType) {
        return NAMES.get(loginType) != null;
    }

    public static boolean isMobileLogin(int loginType) {
        return loginType == 7 || loginType == 14;
    }

    /**
     * A login the page may start by itself when it is the only one offered: one that runs in
     * another app or page, not the account, guest or mobile forms of the page.
     */
    public static boolean isAutoLoginType(int loginType) {
        return isValid(loginType) && loginType != 1 && loginType != 2 && !isMobileLogin(loginType);
    }

    /** Only a Battle.net login can have its stored authorization checked. */
    public static boolean supportsAuthCheck(int loginType) {
        return loginType == 18;
    }

    /** Only the Douyin cloud-play logins (30, 31) keep a cloud history of the account. */
    public static boolean supportsCloudHistory(int loginType) {
        return loginType == 30 || loginType == 31;
    }

    /** WeChat, Battle.net and Douyin logins can hand the game their credentials. */
    public static boolean supportsCredentials(int loginType) {
        return loginType == 9 || loginType == 18 || loginType == 21;
    }
}
