package com.netease.ntunisdk.core.others;

import android.content.Context;
import android.os.Environment;

/**
 * Device storage checks.
 */
public final class Utils {
    private Utils() {
    }

    /** External storage is mounted and the app's folder on it can be had. */
    public static boolean isSdCardReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }
}
