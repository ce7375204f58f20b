package com.netease.ntunisdk.base.utils;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.UUID;

/**
 * Signed request headers: the signature covers the request (Crypto.getSignSrc), the time and,
 * with a nonce, a one-time value that the server can refuse to see twice.
 */
public final class ApiRequestUtil {
    private ApiRequestUtil() {
    }

    public static void addSecureHeader(Map<String, String> headers, String bizAppName, String method, String url,
                                       String secret, boolean withNonce) throws GeneralSecurityException {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = withNonce ? UUID.randomUUID().toString().replace("-", "") : "";
        String src = Crypto.getSignSrc(method, url, secret) + timestamp + nonce;
        headers.put("X-Gas-App", bizAppName);
        headers.put("X-Gas-Timestamp", timestamp);
        if (withNonce) {
            headers.put("X-Gas-Nonce", nonce);
        }
        headers.put("X-Gas-Sign", Crypto.hmacSHA256Signature(bizAppName, src));
    }
}
