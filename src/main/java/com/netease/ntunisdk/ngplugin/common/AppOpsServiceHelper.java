/*
 * Looks up the AppOpsManager system service from a context and returns it as a plain Object, which
 * callers must cast.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsServiceHelper {
    public static Object getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }
}
