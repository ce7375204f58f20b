package com.netease.mpay.aas.origin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application for the anti-addiction module and saves its event queue in the app's
 * preferences, so reports still unsent when the game dies go out at the next start.
 */
public class AasAppInitializer {
    private static final String PREFS = "netease_mpay_aas";
    private static final String KEY_EVENTS = "events";
    private static Context appContext;

    public static void init(Application app) {
        appContext = app.getApplicationContext();
    }

    public static synchronized void saveEvents(List events) {
        if (appContext == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Object event : events) {
            array.put(((GameEvent) event).toJsonObject());
        }
        prefs().edit().putString(KEY_EVENTS, array.toString()).apply();
    }

    /**
     * Events that cannot be read are skipped; nothing saved gives an empty list.
     */
    public static synchronized ArrayList loadEvents() {
        ArrayList events = new ArrayList();
        if (appContext == null) {
            return events;
        }
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_EVENTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                GameEvent event = GameEvent.fromJson(array.optString(i));
                if (event != null) {
                    events.add(event);
                }
            }
        } catch (JSONException e) {
            return events;
        }
        return events;
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
