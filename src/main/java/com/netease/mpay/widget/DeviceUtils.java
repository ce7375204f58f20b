package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** The app's version name and the device's brand, as device-login requests send them. */
public class DeviceUtils {
    /** The app's version name, "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND;
    }
}
