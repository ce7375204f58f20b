/*
 * Central constants for the HTTP DNS code: the version string HttpDns reports, the auth header
 * values and the connection and socket timeouts used by both lookup requests, and the fallback
 * anycast address, service host and entry URL, the last two decoded from Base64 when the class
 * loads.
 */
package com.netease.ntunisdk.core.httpdns;

import android.util.Base64;

public class Consts {
    public static final String SDK_VERSION = "1.6.0";

    public static final String AUTH_PROJECT = "YOUR_AUTH_PROJECT";
    public static final String AUTH_TOKEN = "YOUR_AUTH_TOKEN";

    public static final int HTTP_DNS_PARSE_CONNECTION = 3000;
    public static final int HTTP_DNS_PARSE_SOCKET = 3000;

    public static final String HTTPS_PROTOCOL = "https";

    public static final String HEADER_HOST = "host";

    public static final String HTTP_PROTOCOL = "http";

    public static String DEFAULT_ANYCAST_IP = "203.0.113.4";
    public static String DNS_SERVICE_HOST = new String(Base64.decode("aHR0cGRucy5uaWUubmV0ZWFzZS5jb20=", Base64.DEFAULT));
    public static String HTTP_DNS_ENTRY_URL = new String(Base64.decode("aHR0cHM6Ly9kbnMudXBkYXRlLm5ldGVhc2UuY29tL2hkc2VydmVy", Base64.DEFAULT));
}
