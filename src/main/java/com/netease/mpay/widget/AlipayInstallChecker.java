package com.netease.mpay.widget;

import android.os.Build;

/**
 * Tells whether the game runs inside the maker's own Android emulator (its images report the maker
 * as manufacturer), which gets its own platform and login rules.
 */
public class AlipayInstallChecker {
    public static boolean isInstalled() {
        return "netease".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
