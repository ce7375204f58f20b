// Stand-in for the widget SDK's API (home-screen widgets that show the game's data).
package org.belnofen.widget.api;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;

/**
 * Keeps the widgets' config and tap handler in preferences, lets the launcher offer a widget or
 * not by enabling its provider, and asks every placed widget of the app to redraw.
 */
public class WidgetApi {
    private static final String PREFS = "widget_api";

    public static void setConfig(Context context, String config) {
        prefs(context).edit().putString("config", config).apply();
    }

    public static String getConfig(Context context) {
        return prefs(context).getString("config", "");
    }

    public static void setOnWidgetClickCallback(Context context, Class<? extends BaseOnWidgetClickCallback> callback) {
        prefs(context).edit().putString("click_callback", callback.getName()).apply();
    }

    /** The tap handler the game set, else the SDK's own (it opens the app). */
    public static BaseOnWidgetClickCallback getOnWidgetClickCallback(Context context) {
        String name = prefs(context).getString("click_callback", null);
        try {
            return name == null ? new BaseOnWidgetClickCallback()
                    : (BaseOnWidgetClickCallback) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("widget click callback " + name, e);
        }
    }

    public static void banWidget(Context context, Class<? extends AppWidgetProvider> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void allowWidget(Context context, Class<? extends AppWidgetProvider> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /** Sends each of the app's widget providers an update with the ids of its placed widgets. */
    public static void updateAllWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(update, 0)) {
            ComponentName provider = new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name);
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids.length > 0) {
                context.sendBroadcast(new Intent(update).setComponent(provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }

    private static void setEnabled(Context context, Class<? extends AppWidgetProvider> provider, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, provider), state,
                PackageManager.DONT_KILL_APP);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
