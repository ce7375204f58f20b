/*
 * Keeps two regular expressions matching an optional scheme-host prefix plus
 * /devices/{id}/users/{id} or /games/{id}/login_methods; matchRequest returns null for every
 * request.
 */
package com.netease.mpay.widget.net;

import java.util.regex.Pattern;

public abstract class UrlPatterns {
    private static final Pattern USER_PATTERN = Pattern.compile("^(https?://[\\w.-]+(?:/[\\w.-]+)*)?/devices/([\\w-]+)/users/([\\w-]+)$");
    private static final Pattern LOGIN_METHODS_PATTERN = Pattern.compile("^(https?://[\\w.-]+(?:/[\\w.-]+)*)?/games/([\\w-]+)/login_methods$");

    public static HttpMethods.MatchResult matchRequest(HttpRequest request) {
        return null;
    }
}
