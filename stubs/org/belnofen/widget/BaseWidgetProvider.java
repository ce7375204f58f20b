// Stand-in for the widget SDK's home-screen widget: draws the game's config and hands a tap to its click callback.
package org.belnofen.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import org.belnofen.widget.api.WidgetApi;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the config kept by WidgetApi (server, roleId, extra; one a line) into the app's xyq_widget layout on each
 * of its placed widgets that an update names. A tap comes back to this provider and goes to the click callback the game set, with the app's
 * package and this provider's name as the flag.
 */
public class BaseWidgetProvider extends AppWidgetProvider {
    private static final String ACTION_CLICK = "org.belnofen.widget.action.CLICK";
    private static final String[] SHOWN = {"server", "roleId", "extra"};

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int text = res.getIdentifier("xyq_widget_text", "id", pkg);
        String shown = shownText(WidgetApi.getConfig(context));
        List<Integer> own = new ArrayList<>();
        for (int id : manager.getAppWidgetIds(new ComponentName(context, getClass()))) {
            own.add(id);
        }
        for (int id : appWidgetIds) {
            if (!own.contains(id)) {
                continue;
            }
            RemoteViews views = new RemoteViews(pkg, res.getIdentifier("xyq_widget", "layout", pkg));
            if (!shown.isEmpty()) {
                views.setTextViewText(text, shown);
            }
            Intent click = new Intent(ACTION_CLICK).setComponent(new ComponentName(context, getClass()))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            views.setOnClickPendingIntent(text, PendingIntent.getBroadcast(context, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.updateAppWidget(id, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_CLICK.equals(intent.getAction())) {
            super.onReceive(context, intent);
            return;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        WidgetApi.getOnWidgetClickCallback(context).jumpApp(context,
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0), context.getPackageName(), appName,
                getClass().getSimpleName(), String.valueOf(System.currentTimeMillis()));
    }

    /** The config's server, role and extra, one a line; empty when it has none of them. */
    private static String shownText(String config) {
        List<String> lines = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(config);
            for (String key : SHOWN) {
                String value = json.optString(key);
                if (!value.isEmpty()) {
                    lines.add(value);
                }
            }
        } catch (JSONException e) {
            return "";
        }
        return String.join("\n", lines);
    }
}
