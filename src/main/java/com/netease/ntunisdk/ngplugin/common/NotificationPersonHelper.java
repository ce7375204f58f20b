/*
 * Sets a notification action's semantic action code and adds a Person to a notification builder; i
 * is passed unchanged.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.app.Notification;
import android.app.Person;

public final class NotificationPersonHelper {
    public static void applySemanticAction(Notification.Action.Builder builder, int i) {
        builder.setSemanticAction(i);
    }
    public static void addPersonToBuilder(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }
}
