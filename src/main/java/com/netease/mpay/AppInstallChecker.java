package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mostone.open.sdk.MAuthApi;

/** Whether the apps that third-party logins hand over to are on the device. */
public class AppInstallChecker {

    public static boolean isWeixinInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isYixinInstalled(Context context) {
        return isAppInstalled(context, "im.yixin");
    }

    public static boolean isQQInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isMowangInstalled() {
        return MAuthApi.isMostoneInstalled();
    }

    /** The DaShen app is the one that opens its auth-login links. */
    public static boolean isDashenInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("neteaseglauthlogin").authority("applinks").build());
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
