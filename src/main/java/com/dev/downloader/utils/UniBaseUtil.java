/*
 * Fetches device facts through the SDK modules manager; each one is the string result of an
 * extendFunc call with a JSON method id. These facts fill a ReportInfo with device, network, SDK
 * and app fields.
 */
package com.dev.downloader.utils;

import android.os.Build;

import com.dev.downloader.model.ReportInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;

public class UniBaseUtil {
    private static final String TAG = UniBaseUtil.class.getSimpleName();

    public static String getTransId() {
        return ModulesManager.getInst().extendFunc("orbit3.4.6", "deviceInfo", "{\"methodId\":\"getTransId\"}");
    }

    public static String getNetworkInfoJson() {
        return ModulesManager.getInst().extendFunc("orbit3.4.6", "deviceInfo", "{\"methodId\":\"getNetworkInfoJson\"}");
    }

    public static String getNetworkType() {
        return ModulesManager.getInst().extendFunc("orbit3.4.6", "deviceInfo", "{\"methodId\":\"getNetworkType\"}");
    }

    /**
     * A null report is ignored. Fields are filled in groups: a failure inside a try group leaves
     * the rest of that group unset, but later groups still run. The network, time zone and area
     * zone calls sit outside any try, so their exceptions propagate.
     */
    public static void setOnStart(final ReportInfo report) {
        if (null == report) {
            return;
        }
        report.os_name = "android";
        report.mobile_type = Build.MODEL;
        report.os_ver = Build.VERSION.RELEASE;
        try {
            report.transid = getTransId();
            report.udid = ModulesManager.getInst().extendFunc("orbit3.4.6", "deviceInfo", "{\"methodId\":\"getUDID\"}");
            report.network_isp = "LawNotPermitted";
        } catch (Exception ignore) {
        }
        report.network = getNetworkType();
        report.timezone = ModulesManager.getInst().extendFunc("orbit3.4.6", "deviceInfo", "{\"methodId\":\"getTimeZone\"}");
        report.areazone = ModulesManager.getInst().extendFunc("orbit3.4.6", "deviceInfo", "{\"methodId\":\"getAreaZone\"}");
        report.udt_ver = "3.4.6";
        try {
            report.unisdk_ver = SdkMgr.getBaseVersion();
            report.app_channel = SdkMgr.getInst().getAppChannel();
        } catch (Throwable e) {
            LogUtil.w(TAG, "" + e);
        }
        try {
            // bundleid is assigned first, so it survives when resolving the external files
            // directory throws.
            report.bundleid = ContextRef.getInstance(null).get().getPackageName();
            report.appExtPath = ContextRef.getInstance(null).get().getExternalFilesDir(null).getPath();
        } catch (Throwable e) {
            LogUtil.w(TAG, "" + e);
        }
    }

    public static boolean isUniSdkDebugOn() {
        boolean ret = false;
        try {
            // Catching Throwable also covers linkage errors if the SDK class cannot be loaded; in
            // that case the result stays false.
            ret = UniSdkUtils.isDebug;
        } catch (Throwable e) {
            LogUtil.w(TAG, "" + e);
        }
        return ret;
    }

}
