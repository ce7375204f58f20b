package com.netease.mpay.widget;

import android.os.Build;

/**
 * Tells whether the game runs inside the maker's own Android emulator (its images report the maker
 * as manufacturer), which gets its own platform and login rules; and keeps the server's Alipay
 * setting (UserConfig2.alipayConfig), whose value "qrcode" makes Alipay pay by QR code even where
 * the Alipay app is installed.
 */
public class AlipayInstallChecker {
    private static volatile String alipayConfig;

    public static void update(String config) {
        alipayConfig = config;
    }

    public static boolean isQrCodeForced() {
        return alipayConfig != null && "qrcode".equalsIgnoreCase(alipayConfig.trim());
    }

    public static boolean isInstalled() {
        return "netease".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
