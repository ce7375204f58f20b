package com.netease.mpay.deeplink;

import android.content.Context;

/** The app's own part of the links that other apps return through, so each game gets its results back. */
public class DeepLinkHelper {
    public static String getSchemeSuffix(Context context) {
        return context.getPackageName();
    }
}
