// Stand-in for the widget SDK's API (home-screen widgets that show the game's data).
package org.belnofen.widget.api;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;

/**
 * Keeps the widgets' config and tap handler in preferences, lets the launcher offer a widget or
 * not by enabling its provider, and asks every widget of the app to redraw.
 */
public class WidgetApi {
    private static final String PREFS = "widget_api";

    public static void setConfig(Context context, String config) {
        prefs(context).edit().putString("config", config).apply();
    }

    public static void setOnWidgetClickCallback(Context context, Class<? extends BaseOnWidgetClickCallback> callback) {
        prefs(context).edit().putString("click_callback", callback.getName()).apply();
    }

    public static void banWidget(Context context, Class<? extends AppWidgetProvider> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void allowWidget(Context context, Class<? extends AppWidgetProvider> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void updateAllWidget(Context context) {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        context.sendBroadcast(update);
    }

    private static void setEnabled(Context context, Class<? extends AppWidgetProvider> provider, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, provider), state,
                PackageManager.DONT_KILL_APP);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
