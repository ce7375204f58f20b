/*
 * Pass-through setters for WindowInsets.Builder insets and cutout, RemoteInput edit choices, and
 * ShortcutInfo locus id, long lived flag and persons. Each takes the builder as its first argument
 * and returns nothing, so callers keep their own builder reference and call build on it
 * themselves.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.app.Person;
import android.app.RemoteInput;
import android.content.LocusId;
import android.content.pm.ShortcutInfo;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public final class ShortcutInsetsHelper {
    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        // Insets values are stored in the builder only; a WindowInsets object reflects them once
        // build is called.
        builder.setTappableElementInsets(insets);
    }
    public static void applyEditChoicesBeforeSending(RemoteInput.Builder builder, int i) {
        builder.setEditChoicesBeforeSending(i);
    }
    public static void applyShortcutLocusId(ShortcutInfo.Builder builder, LocusId locusId) {
        builder.setLocusId(locusId);
    }
    public static void applyLongLived(ShortcutInfo.Builder builder, boolean z) {
        builder.setLongLived(z);
    }
    public static void applyPersons(ShortcutInfo.Builder builder, Person[] personArr) {
        builder.setPersons(personArr);
    }
    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }
    public static void applyDisplayCutout(WindowInsets.Builder builder, DisplayCutout displayCutout) {
        builder.setDisplayCutout(displayCutout);
    }
    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }
    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }
    public static void applyMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }
}
