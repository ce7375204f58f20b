package com.netease.mpay.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/** The game app's own icon, and the sign-in SDK settings it declares in its manifest or resources. */
public class GameIconLoader {
    public enum ConfigKey {
        FACEBOOK_APP_ID("com.facebook.sdk.ApplicationId"),
        GOOGLE_SERVICE_CLIENT_ID("default_web_client_id"),
        GOOGLE_GMS_VERSION("com.google.android.gms.version");

        final String name;

        ConfigKey(String name) {
            this.name = name;
        }
    }

    private final Context context;

    public GameIconLoader(Context context) {
        this.context = context;
    }

    public static Drawable loadIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    /** The manifest meta-data of that name, else the app's string resource of that name, else null. */
    public Object getConfig(ConfigKey key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key.name) != null) {
                return meta.get(key.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        int id = context.getResources().getIdentifier(key.name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public boolean hasConfig(ConfigKey key) {
        return getConfig(key) != null;
    }
}
