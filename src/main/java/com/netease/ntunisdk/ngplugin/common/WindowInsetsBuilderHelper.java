/*
 * Sets insets, visibility or ignoring-visibility insets on a WindowInsets.Builder for the inset
 * types selected by the bit mask i; the builder is changed in place.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsBuilderHelper {
    public static void applyInsets(WindowInsets.Builder builder, int i, Insets insets) {
        builder.setInsets(i, insets);
    }
    public static void applyVisible(WindowInsets.Builder builder, int i, boolean z) {
        builder.setVisible(i, z);
    }
    public static void applyInsetsIgnoringVisibility(WindowInsets.Builder builder, int i, Insets insets) {
        builder.setInsetsIgnoringVisibility(i, insets);
    }
}
