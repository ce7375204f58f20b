/*
 * Reads named entries back from a PersistableBundle and sets a notification's heads up view. The
 * extraLongLived key matches what PersistableBundleFlagHelper writes, so a bundle filled there can
 * be checked here.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.app.Notification;
import android.os.PersistableBundle;
import android.widget.RemoteViews;

public final class NotificationBundleHelper {
    public static String getUri(PersistableBundle persistableBundle) {
        // getString returns null when the key is missing.
        return persistableBundle.getString("uri");
    }
    public static boolean hasExtraLongLived(PersistableBundle persistableBundle) {
        return persistableBundle.containsKey("extraLongLived");
    }
    public static String getKey(PersistableBundle persistableBundle) {
        return persistableBundle.getString("key");
    }
    public static String getExtraLocusId(PersistableBundle persistableBundle) {
        return persistableBundle.getString("extraLocusId");
    }
    public static int getExtraPersonCount(PersistableBundle persistableBundle) {
        // getInt yields 0 when the key is absent, so check hasExtraPersonCount to tell a stored
        // zero from a missing entry.
        return persistableBundle.getInt("extraPersonCount");
    }
    public static String getName(PersistableBundle persistableBundle) {
        return persistableBundle.getString("name");
    }
    public static void setHeadsUpContentView(Notification notification, RemoteViews remoteViews) {
        notification.headsUpContentView = remoteViews;
    }
    public static boolean hasExtraPersonCount(PersistableBundle persistableBundle) {
        return persistableBundle.containsKey("extraPersonCount");
    }
}
