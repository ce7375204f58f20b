/*
 * Reads and writes properties of the unified SDK and its login state through SdkMgr. It falls back
 * to the default value, a no-op or false when the SDK class is not on the classpath or no SdkMgr
 * instance exists.
 */
package com.netease.mpay.widget;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.ntunisdk.base.SdkMgr;

public abstract class SdkBaseUtils {

    /**
     * Class availability is checked once at class load, so the SDK classes are never touched when
     * absent.
     */
    private static final boolean sdkAvailable = SdkFeatureChecker.isClassAvailable("com.netease.ntunisdk.base.SdkBase");

    public static String getProp(String name, String defValue){
        if(!sdkAvailable){
            return defValue;
        }

        if(SdkMgr.getInst() == null){
            return defValue;
        }

        return SdkMgr.getInst().getPropStr(name, defValue);
    }

    public static void setProp(String name, String value) {
        if(!sdkAvailable){
            return;
        }
        if(SdkMgr.getInst() == null){
            return;
        }

        SdkMgr.getInst().setPropStr(name, value);
    }

    public static boolean isGasEnvTest() {
        // The environment counts as test only when the gas3 URL contains "test"; an empty or
        // missing URL gives false.
        final String gas3 = getProp("UNISDK_JF_GAS3_URL", "");
        if(TextUtils.isEmpty(gas3)) {
            Logger2.log("SdkBaseUtils: isGasEnvTest: gas3Url empty, skip check.");
            return false;
        }

        return gas3.contains("test");
    }

    public static String getOaid() {
        return getProp("OAID", "");
    }

    public static boolean hasLogin2() {
        if(!sdkAvailable){
            return false;
        }

        if(SdkMgr.getInst() == null){
            return false;
        }

        return SdkMgr.getInst().hasLogin();
    }

}
