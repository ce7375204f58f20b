package com.netease.ntunisdk.base.utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing.
 */
public final class Crypto {
    private Crypto() {
    }

    /** HMAC-SHA256 of data under key, as lowercase hex. */
    public static String hmacSHA256Signature(String key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(sign.length * 2);
        for (byte b : sign) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /** What a request's signature covers: the method, the URL's path and query, and the secret. */
    public static String getSignSrc(String method, String url, String secret) {
        URI uri = URI.create(url);
        String pathQuery = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return method.toUpperCase(Locale.US) + pathQuery + secret;
    }
}
