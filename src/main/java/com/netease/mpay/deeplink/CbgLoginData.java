package com.netease.mpay.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/** A login request from the trading app: its request code and the link that takes the result back to it. */
public class CbgLoginData {
    public final String type;
    public final String reqCode;
    public final String callbackUrl;
    public final String pkgName;

    public CbgLoginData(String type, String reqCode, String callbackUrl, String pkgName) {
        this.type = type;
        this.reqCode = reqCode;
        this.callbackUrl = callbackUrl;
        this.pkgName = pkgName;
    }

    /** Every field is set and the callback link opens in the requesting app. */
    public boolean isValid(Activity activity) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(reqCode) || TextUtils.isEmpty(callbackUrl) || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(callbackUrl)).setPackage(pkgName);
        return activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
