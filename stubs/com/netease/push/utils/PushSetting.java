// Stand-in for the NetEase push SDK's settings.
package com.netease.push.utils;

import android.content.Context;

/** Keeps the push server address in the app's preferences. */
public class PushSetting {
    public static void setPushAddr(Context context, String addr) {
        context.getSharedPreferences("push_setting", Context.MODE_PRIVATE).edit().putString("push_addr", addr).apply();
    }
}
