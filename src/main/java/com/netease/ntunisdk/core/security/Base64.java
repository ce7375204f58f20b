package com.netease.ntunisdk.core.security;

/**
 * Base64 with the platform's flags (android.util.Base64: DEFAULT 0, NO_WRAP 2, URL_SAFE 8...).
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
