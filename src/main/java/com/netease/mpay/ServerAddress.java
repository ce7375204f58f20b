/*
 * Holds the base URLs for the account API and the queue server as mutable statics. The getters
 * return the IPv6 variants when AppConfig's server mode is 1 and the production values otherwise.
 * setServerUrl replaces the production API prefix at runtime and records the host in
 * AppConfig.mkeyHost. Two checks validate a QR scan URL and the key layout of a JSON payload.
 */
package com.netease.mpay;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.widget.AppNameUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final public class ServerAddress {

    /**
     * Not final: setServerUrl overwrites it, while the IPv6 prefix keeps its value.
     */
    static String PRODUCTION_API_PREFIX = "https://service.account.example/mpay";
    static String queueServer = "https://queue.g.account.example";

    static String ipv6ApiPrefix = "https://all-ipv6.g.account.example/mpay";
    static String ipv6QueueServer = "https://queue-ipv6.g.account.example";

    public static String getApiPrefix() {
        if (AppConfig.getServerMode() == 1) {
            return ipv6ApiPrefix;
        } else {
            return PRODUCTION_API_PREFIX;
        }
    }

    public static String getQueueServer() {
        if (AppConfig.getServerMode() == 1) {
            return ipv6QueueServer;
        } else {
            return queueServer;
        }
    }

    public static void setServerUrl(String url) {
        try {
            URL u = new URL(url);
            AppConfig.mkeyHost = u.getHost();
            if (u.getPort() >= 0) {
                PRODUCTION_API_PREFIX = url + "/mpay";
            } else {
                PRODUCTION_API_PREFIX = new Uri.Builder()
                        .scheme(u.getProtocol())
                        .authority(u.getHost())
                        .path(u.getPath())
                        .appendPath("mpay")
                        .build()
                        .toString();
            }
        } catch (MalformedURLException e) {
            // A malformed URL throws before either assignment, so mkeyHost and the prefix keep
            // their old values.
            Logger2.printException(e);
        }
    }

    public static boolean isQrcodeScanUrl(String url) {
        if (url != null) {
            // Trimming first makes a whitespace-only URL empty, so it returns false below.
            url = url.trim();
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Needs the scan path plus either a host that matches the domain pattern or the current
        // API prefix; the prefix depends on server mode and includes any value set by
        // setServerUrl.
        return url.contains("/api/qrcode/scan")
                && (AppNameUtil.matches(
                        "^http(s)?://([a-zA-Z0-9.-]*\\.)?(service|g)\\.account\\.example/.*$",
                        url)
                        || url.startsWith(getApiPrefix()));
    }

    public static boolean isWellFormedPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }
        try {
            JSONObject jsonObj = new JSONObject(payload);
            // A valid payload has top-level keys a, l and s, and l must be an object holding i and
            // p. For example {"a":1,"l":{"i":1,"p":2},"s":3} passes.
            if (!jsonObj.has("a") || !jsonObj.has("l") || !jsonObj.has("s")) {
                return false;
            }

            // If l is not a JSON object (a string, for example), optJSONObject returns null and
            // the payload is rejected.
            JSONObject location = jsonObj.optJSONObject("l");
            if (location == null) {
                return false;
            } else {
                return location.has("i") && location.has("p");
            }
        } catch (JSONException e) {
            // Input that does not parse is logged and falls through to false.
            Logger2.printException(e);
        }
        return false;
    }
}
