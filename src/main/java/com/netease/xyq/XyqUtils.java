package com.netease.xyq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Opens the system's settings pages for the game: the maker's permission page where the phone has
 * one, the app's details page, or the system settings.
 */
public class XyqUtils {
    private static final XyqUtils instance = new XyqUtils();

    public static XyqUtils getInstance() {
        return instance;
    }

    /** The maker's permission page of the app (Xiaomi, Meizu, Huawei); else the app's details page. */
    public void jump_to_setting(Activity activity) {
        String pkg = activity.getPackageName();
        Intent intent = null;
        switch (Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
            case "xiaomi":
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg);
                break;
            case "meizu":
                intent = new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", pkg);
                break;
            case "huawei":
                intent = new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity"));
                break;
            default:
                break;
        }
        if (intent != null) {
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                // the maker's page is missing or closed to other apps on this phone: the app's details page follows
            }
        }
        goIntentSetting(activity);
    }

    public void system_config(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /** The app's details page, where its permissions are. */
    public void goIntentSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
