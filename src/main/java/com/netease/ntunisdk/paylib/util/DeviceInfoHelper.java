/*
 * Collects device and app identifiers for the H5 pay flow. Most getters first ask the modules
 * manager's deviceInfo extension, passing a JSON methodId. When the reply carries the
 * module-not-exist marker, the getter falls back to DeviceUtils, the package manager or "unknown".
 * Any Throwable also yields "unknown". getUniTransactionId builds on getUdid.
 */
package com.netease.ntunisdk.paylib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.deviceinfo.DeviceUtils;

import java.util.Locale;
import java.util.Random;

public class DeviceInfoHelper {
    /**
     * Passed as the source argument with every extendFunc request.
     */
    private static final String source = "payLib-h5";

    public static String getTransid(Context context) {
        String ret = null;
        try {
            String extendFuncParam = "{\"methodId\":\"getTransId\"}";
            String method = "deviceInfo";
            ret = ModulesManager.getInst().extendFunc(source, method, extendFuncParam);
            // A null or empty reply is not treated as missing and is returned unchanged. Only the
            // module-not-exist marker triggers the fallback.
            if (checkIsNull(ret)) {
                ret = DeviceUtils.getTransid(context, false, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret = "unknown";
        }
        return ret;
    }

    public static String getUdid(Context context) {
        String ret = null;
        try {
            String extendFuncParam = "{\"methodId\":\"getUDID\"}";
            String method = "deviceInfo";
            ret = ModulesManager.getInst().extendFunc(source, method, extendFuncParam);
            if (checkIsNull(ret)) {
                ret = DeviceUtils.getDeviceUDID(context, false, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret = "unknown";
        }
        return ret;
    }

    public static String getUniTransactionId(Context context) {
        String ret = "";
        try {
            String transactionIdFormatter = "%s_%s_%s";
            // Produces udid_millis_random, with the random part zero-padded to nine digits using
            // Locale.US digits. For example, udid "u1", time 1234 and random 42 give
            // "u1_1234_000000042". If getUdid fails, its "unknown" becomes the first part.
            ret = String.format(transactionIdFormatter, getUdid(context), System.currentTimeMillis(), String.format(Locale.US, "%09d", new Random().nextInt(1000000000)));
        } catch (Throwable e) {
            e.printStackTrace();
            ret = "unknown";
        }
        return ret;
    }

    public static String getNetworkType(Context context) {
        String ret = null;
        try {
            String extendFuncParam = "{\"methodId\":\"getNetworkType\"}";
            String method = "deviceInfo";
            ret = ModulesManager.getInst().extendFunc(source, method, extendFuncParam);
            // Network type has no local fallback, so a missing module also gives "unknown".
            if (checkIsNull(ret)) {
                ret = "unknown";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret = "unknown";
        }
        return ret;
    }

    public static String getAppVersionName(Context context) {
        String ret = null;
        try {
            String extendFuncParam = "{\"methodId\":\"getAppVersionName\"}";
            String method = "deviceInfo";
            ret = ModulesManager.getInst().extendFunc(source, method, extendFuncParam);
            if (checkIsNull(ret)) {
                // getPackageInfo throws for a package it cannot find, and the catch below turns
                // that into "unknown".
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ret = info.versionName;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ret = "unknown";
        }
        return ret;
    }

    /**
     * Returns true only for a non-empty reply containing the exact code-20000 module-not-exist
     * fragment, written with no spaces around the colon or the comma.
     */
    private static boolean checkIsNull(String ret) {
        return !TextUtils.isEmpty(ret) && ret.contains("\"code\":20000,\"msg\":\"module is not exist!\"");
    }
}
