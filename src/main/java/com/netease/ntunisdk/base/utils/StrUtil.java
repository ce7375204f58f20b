package com.netease.ntunisdk.base.utils;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public final class StrUtil {
    private static final Pattern BASE64 = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    private StrUtil() {
    }

    /** True for standard Base64 text (line breaks allowed), padded to whole groups of four. */
    public static boolean isBase64(String str) {
        return str != null && BASE64.matcher(str.replaceAll("[\\r\\n]", "")).matches();
    }
}
