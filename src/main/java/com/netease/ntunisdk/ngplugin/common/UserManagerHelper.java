/*
 * Reads a color with no theme and fetches the UserManager system service, returned as a plain
 * Object that callers must cast.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.UserManager;

public final class UserManagerHelper {
    public static int getColor(Resources resources, int i) {
        return resources.getColor(i, null);
    }
    public static Object getUserManager(Context context) {
        return context.getSystemService(UserManager.class);
    }
}
