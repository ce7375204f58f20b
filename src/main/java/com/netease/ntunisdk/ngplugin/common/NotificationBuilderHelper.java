/*
 * Applies notification options to Notification.Builder and Notification.Action.Builder: the
 * contextual action flag, bubble metadata, locus id and system generated contextual actions.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.app.Notification;
import android.content.LocusId;

public final class NotificationBuilderHelper {
    public static void applyContextual(Notification.Action.Builder builder, boolean z) {
        builder.setContextual(z);
    }
    public static void applyBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata bubbleMetadata) {
        // The metadata object goes to the builder exactly as the caller gives it.
        builder.setBubbleMetadata(bubbleMetadata);
    }
    public static void applyLocusId(Notification.Builder builder, LocusId locusId) {
        builder.setLocusId(locusId);
    }
    public static void applyAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean z) {
        builder.setAllowSystemGeneratedContextualActions(z);
    }
}
