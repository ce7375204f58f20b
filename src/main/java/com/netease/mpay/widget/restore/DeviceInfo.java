/*
 * Builds two device descriptors from a Context: a SHA-256 digest of a hardware profile, and a
 * small numeric code from root and emulator checks. getDeviceFingerprint takes the screen size
 * from getScreenResolution and the RAM from getTotalMemoryMb, joins them with the CPU count and
 * Build fields, then hashes the result. A null context gives "" from the string methods, "0" from
 * getDeviceCiCode and 0 from getTotalMemoryMb.
 */
package com.netease.mpay.widget.restore;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Locale;

public abstract class DeviceInfo {

    public static String getDeviceFingerprint(Context context) {
        if (context == null) {
            return "";
        }
        // 屏幕分辨率
        String resolution = DeviceInfo.getScreenResolution(context);
        // cpu核心个数
        int cpuCoreNum = Runtime.getRuntime().availableProcessors();
        // ram大小，单位为M
        long ramSize = getTotalMemoryMb(context);

        // Fields are joined by "|", with an empty slot between manufacturer and CPU ABI, e.g.
        // "1080*2340|8|5632|<model>|<maker>||arm64-v8a|<hardware>"; a fixed Locale keeps the %d
        // digits from depending on the user's locale.
        String deviceFingerprint = String.format(Locale.CHINA, "%s|%d|%d|%s|%s||%s|%s", resolution, cpuCoreNum, ramSize, Build.MODEL, Build.MANUFACTURER, Build.CPU_ABI, Build.HARDWARE);

        Logger2.log("genDeviceSha256: deviceFingerprint: " + deviceFingerprint);

        String sha256Str = AppNameUtil.sha256(deviceFingerprint);
        // A null digest from AppNameUtil.sha256 is turned into "", so callers get a non-null
        // String.
        return sha256Str == null ? "" : sha256Str;
    }
    public static String getDeviceCiCode(Context context) {
        if (context == null) { return "0"; }
        // If the UniSdkUtils class is absent the checks cannot run, so the result falls back to
        // "0", the same as for a null context.
        if (!SdkFeatureChecker.isClassAvailable("com.netease.ntunisdk.base.UniSdkUtils")) {
            return "0";
        } else {
            boolean rooted = UniSdkUtils.isDeviceRooted();
            boolean emulator = UniSdkUtils.isEmulator(context);
            Logger2.log("getDeviceCICode: " + rooted + ", " + emulator);
            // Two bits, emulator high and root low, read as base 2: emulator only gives "10" = 2,
            // root only "01" = 1, both "11" = 3, neither "00" = 0.
            String binryCode = (emulator? "1" : "0") + (rooted ? "1" : "0");
            int decCode = Integer.parseInt(binryCode, 2);
            return String.valueOf(decCode);
        }
    }

    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return "";
        }
        wm.getDefaultDisplay().getMetrics(dm);
        final StringBuilder builder = new StringBuilder();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        // Swaps the sides so the smaller one comes first, which makes the value the same in either
        // orientation: a landscape 2340x1080 becomes "1080*2340".
        if(w_screen > h_screen){
            w_screen = dm.heightPixels;
            h_screen = dm.widthPixels;
            dm.widthPixels = w_screen;
            dm.heightPixels= h_screen;
        }
        builder.append(dm.widthPixels);
        builder.append("*");
        builder.append(dm.heightPixels);
        return builder.toString();
    }
    public static long getTotalMemoryMb(Context ctx) {
        if (ctx == null) { return 0; }

        ActivityManager activityManager = ((ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, and integer division by 1,048,576 truncates: 5,905,580,032 bytes
        // gives 5632.
        return memoryInfo.totalMem /(1024*1024);
    }
}
