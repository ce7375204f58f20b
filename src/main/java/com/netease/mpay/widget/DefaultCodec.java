package com.netease.mpay.widget;

import android.util.Base64;

/**
 * Base64 text of bytes sent to or read from the server (one line, no wrapping); decoding text
 * that is no Base64 gives null.
 */
public class DefaultCodec {
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
