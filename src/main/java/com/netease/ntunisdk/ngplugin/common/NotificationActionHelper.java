/*
 * Turns a notification action builder's generated replies flag on or off, passing the boolean
 * straight through.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.app.Notification;

public final class NotificationActionHelper {
    public static void applyAllowGeneratedReplies(Notification.Action.Builder builder, boolean z) {
        builder.setAllowGeneratedReplies(z);
    }
}
