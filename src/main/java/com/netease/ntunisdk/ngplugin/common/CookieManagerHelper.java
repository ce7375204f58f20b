/*
 * Clears session cookies or all cookies through CookieManager with no completion callback, and
 * calls getOrigin on a permission request without using the result.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.webkit.CookieManager;
import android.webkit.PermissionRequest;

public final class CookieManagerHelper {
    public static void clearSessionCookies(CookieManager cookieManager) {
        cookieManager.removeSessionCookies(null);
    }
    public static void clearAllCookies(CookieManager cookieManager) {
        cookieManager.removeAllCookies(null);
    }
    public static void readOrigin(PermissionRequest permissionRequest) {
        permissionRequest.getOrigin();
    }
}
