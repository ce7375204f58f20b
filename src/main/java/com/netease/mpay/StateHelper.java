package com.netease.mpay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Marks saved activity state with this process's token, so a screen restored in a new process
 * (the SDK's in-memory login state gone) can tell and close itself.
 */
public class StateHelper {
    private static final String KEY_PROCESS = "netease_mpay__process";
    private static final long PROCESS_TOKEN = System.nanoTime();

    public static void save(Bundle outState) {
        if (outState != null) {
            outState.putLong(KEY_PROCESS, PROCESS_TOKEN);
        }
    }

    public static void restore(Activity activity, Bundle savedState) {
        if (savedState != null) {
            savedState.setClassLoader(activity.getClassLoader());
        }
    }

    public static boolean needRebuild(Bundle savedState) {
        return savedState != null && savedState.getLong(KEY_PROCESS, 0L) != PROCESS_TOKEN;
    }
}
