package com.netease.mpay.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/** Another app on the phone opening a link: the system picks the activity by the manifest's intent filters. */
public final class OtherApp {
    private OtherApp() {
    }

    /** Opens the link (`call OtherApp.open URL`); returns the activity that takes it, or says none does. */
    public static String open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            return "no activity opens " + url;
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return info.activityInfo.name;
    }
}
