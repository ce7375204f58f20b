package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

/**
 * The SDK's resources seen through its plug-in (skin, sounds, dynamic texts) under the key "mpay".
 * The calls without a context read the resources the plug-in holds once an SDK screen is created.
 */
public class ResourceUtils {
    private static final String PLUGIN_KEY = "mpay";
    private static final PluginHandler HANDLER = new PluginHandler(PLUGIN_KEY);

    private static PluginManagerProxy plugin() {
        return PluginManagerProxy.getInstance(PLUGIN_KEY);
    }

    public static PluginHandler getPluginHandler() {
        return HANDLER;
    }

    public static String getString(Context context, int id) {
        return plugin().getString(context, id);
    }

    public static String getString(Context context, int id, Object... formatArgs) {
        return plugin().getString(context, id, formatArgs);
    }

    public static String getString(int id) {
        return plugin().getString(null, id);
    }

    /** The style to apply for a style of the SDK: the skin's own when a skin is in use. */
    public static int getStyleId(int id) {
        return plugin().getId(id);
    }

    public static Drawable getDrawable(int id) {
        return plugin().getDrawable(id);
    }

    public static int getColor(int id) {
        return plugin().getColor(id);
    }

    public static void setTextColor(View view, int id) {
        plugin().setTextColor(view, id);
    }

    public static Typeface getTypeface() {
        return plugin().getTypeface();
    }

    /** Plays a sound of the plug-in: 1 click, 2 alert. */
    public static void play(int soundType) {
        plugin().playSound(soundType);
    }

    /** The activity seen through the skin, for inflating and showing the SDK's views on it. */
    public static Activity resolveActivity(Activity activity) {
        return plugin().getProxyActivity(activity);
    }
}
