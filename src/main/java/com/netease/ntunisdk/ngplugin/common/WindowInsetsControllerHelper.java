/*
 * Sets or clears single appearance bits on a WindowInsetsController; the second argument is the
 * mask of bits to change, so other appearance bits stay untouched.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.view.WindowInsetsController;

public final class WindowInsetsControllerHelper {
    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(16, 16);
    }
    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        // A value of 0 under mask 16 clears just that bit.
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }
    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }
    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }
}
