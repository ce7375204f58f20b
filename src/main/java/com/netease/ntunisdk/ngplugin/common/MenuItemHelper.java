/*
 * Sets a menu item's icon tint mode and tooltip text by calling the MenuItem setters directly,
 * with no version checks.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.graphics.PorterDuff;
import android.view.MenuItem;

public final class MenuItemHelper {
    public static void applyIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
        menuItem.setIconTintMode(mode);
    }
    public static void applyTooltipText(MenuItem menuItem, CharSequence charSequence) {
        menuItem.setTooltipText(charSequence);
    }
}
