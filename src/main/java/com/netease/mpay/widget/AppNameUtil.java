package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

/** Small helpers: hex text of bytes, the 16-byte digest, random bytes, text checks and the app's name. */
public class AppNameUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Lower-case hex text of the bytes. */
    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    /** The bytes of hex text; null for null, odd-length or non-hex text. */
    public static byte[] decode(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** The 16-byte MD5 digest. */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex of the SHA-256 of the text's UTF-8 bytes; null when it cannot be computed. */
    public static String sha256(String text) {
        try {
            return encode(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException | NullPointerException e) {
            return null;
        }
    }

    /** A password as the account server takes it: hex of its digest, never the text itself. */
    public static String encodePassword(String password) {
        return encode(digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    /** True when the device runs the given Android API level or a later one. */
    public static boolean checkVersion(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static byte[] randomBytes(int length) {
        byte[] out = new byte[length];
        RANDOM.nextBytes(out);
        return out;
    }

    /** SharedPreferences.Editor.apply exists from API 9. */
    public static boolean supportsApply() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean matches(String regex, String text) {
        return text != null && Pattern.compile(regex).matcher(text).matches();
    }

    /** Trimmed, lower-case text (e.g. a MIME type). */
    public static String normalize(String text) {
        return text.trim().toLowerCase(Locale.US);
    }

    /** text.substring(start, end) with the bounds clamped to the text; "" for null text. */
    public static String safeSubstring(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        int to = Math.max(0, Math.min(end, text.length()));
        int from = Math.max(0, Math.min(start, to));
        return text.substring(from, to);
    }

    /** The label of the running app, or "" when it cannot be read. */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** True when an ID's region (id_region) is mainland China, "CN" (the region code the config's country pairs use). */
    public static boolean isMainland(String idRegion) {
        return "CN".equalsIgnoreCase(idRegion);
    }

    /** The text with every "{key}" of the role's fields replaced by that field's value; the text as it is without role. */
    public static String process(String text, JSONObject roleInfo) {
        if (text == null || roleInfo == null) {
            return text;
        }
        String out = text;
        for (Iterator<String> keys = roleInfo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out = out.replace("{" + key + "}", roleInfo.optString(key));
        }
        return out;
    }
}
