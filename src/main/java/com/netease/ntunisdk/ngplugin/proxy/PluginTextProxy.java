/*
 * Static helpers that fetch plugin strings through PluginText when the plugin is present, and the
 * host's own strings otherwise. Each call probes for the PluginManager class while pluginAvailable
 * is true. The first ClassNotFoundException clears that flag for the whole process, so later calls
 * skip both the probe and PluginText.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.PluginText;

public class PluginTextProxy {
    /**
     * Static, so one failed probe turns the plugin path off for every caller in the process.
     */
    private static volatile boolean pluginAvailable = true;

    public static String getString(Context context, int index) {
        String result;
        try {
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");

                result = PluginText.getInstance().getString(context, index);
                return result;
            }

        }catch (ClassNotFoundException e) {
            PluginLogger.detail("getString ClassNotFoundException");
            pluginAvailable = false;
        }
        // Falls back to the app's own string resource. An unknown index throws
        // Resources.NotFoundException.
        result = context.getString(index);
        return result;
    }
    public static String getStringOnlyDynamic(Context context, int index){
        String result;
        try {
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");

                result = PluginText.getInstance().getStringOnlyDynamic(context, index);
                return result;
            }

        }catch (ClassNotFoundException e) {
            PluginLogger.detail("getString ClassNotFoundException");
            pluginAvailable = false;
        }

        // The OnlyDynamic variants return null, never a host string, when the plugin is
        // unavailable.
        return null;
    }

    public static String getStringOnlyDynamic(Context context, int resId, Object... formatArgs) {
        String re = null;
        try{
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");

                re = PluginText.getInstance().getStringOnlyDynamic(context, resId, formatArgs);
                return re;
            }

        }catch (ClassNotFoundException e) {

            PluginLogger.detail("getString ClassNotFoundException");

            pluginAvailable = false;

        }
        return re;
    }
    public static String getString(Context context,  int resId, Object... formatArgs) {
        try {
            if (pluginAvailable) {
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                return PluginText.getInstance().getString(context, resId, formatArgs);
            }

        }catch (ClassNotFoundException e) {
            PluginLogger.detail("getString ClassNotFoundException");
            pluginAvailable = false;
        }

        // The fallback formats the host string with formatArgs the same way Context.getString
        // does.
        return context.getString(resId, formatArgs);
    }
}
