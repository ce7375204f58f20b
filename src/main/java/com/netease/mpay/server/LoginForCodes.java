package com.netease.mpay.server;

/**
 * The login_for code a mobile verification names its purpose with: a mobile login (type 7) is
 * "1", a login of an account related to the mobile (type 14) "2", a one-click login "6"; any
 * other login type verifies for a binding, "0".
 */
public class LoginForCodes {
    public static String fromLoginType(String loginType) {
        if ("7".equals(loginType)) {
            return "1";
        }
        return "14".equals(loginType) ? "2" : "0";
    }
}
