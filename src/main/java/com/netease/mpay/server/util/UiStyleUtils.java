package com.netease.mpay.server.util;

/**
 * The pay UI style the server sets for a game (payUiStyle): 0 the classic checkout, 1 the new
 * one, 2 the new one's variant.
 */
public class UiStyleUtils {
    public static boolean isNewStyle(int payUiStyle) {
        return payUiStyle == 1;
    }

    public static boolean isNewStyleVariant(int payUiStyle) {
        return payUiStyle == 2;
    }
}
