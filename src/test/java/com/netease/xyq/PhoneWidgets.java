package com.netease.xyq;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's home screen, for runs and tests (Robolectric's app-widget manager): `call PhoneWidgets.place PROVIDER`
 * puts a widget of one of the app's providers there (its class name, e.g. MhxyhtbWidget1) and prints its id, `call
 * PhoneWidgets.show ID` prints what the widget shows, `call PhoneWidgets.tap ID` taps it and prints what the game
 * reads on opening (android_ex_info in the engine's preferences).
 */
public final class PhoneWidgets {
    private PhoneWidgets() {
    }

    public static int place(Context context, String provider) throws ClassNotFoundException {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(update, 0)) {
            String name = receiver.activityInfo.name;
            if (name.equals(provider) || name.endsWith("." + provider)) {
                return widgets(context).createWidget(Class.forName(name).asSubclass(android.appwidget.AppWidgetProvider.class),
                        R.layout.xyq_widget);
            }
        }
        throw new ClassNotFoundException(provider + " is not one of the app's widget providers");
    }

    public static String show(Context context, int id) {
        return ((TextView) view(context, id)).getText().toString();
    }

    public static String tap(Context context, int id) {
        view(context, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("android_ex_info", "");
    }

    private static View view(Context context, int id) {
        try {
            return widgets(context).getViewFor(id).findViewById(R.id.xyq_widget_text);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("no widget " + id + " is placed");
        }
    }

    private static ShadowAppWidgetManager widgets(Context context) {
        return shadowOf(AppWidgetManager.getInstance(context.getApplicationContext()));
    }
}
