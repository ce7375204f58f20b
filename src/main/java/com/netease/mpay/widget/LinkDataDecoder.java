package com.netease.mpay.widget;

import android.util.Base64;

/** Base64 of stored lists and deep-link data; flags as android.util.Base64 (0 default, 8 URL-safe). */
public class LinkDataDecoder {
    /** Throws IllegalArgumentException on bad Base64. */
    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
