/*
 * Sets a support menu item's content description or tooltip and returns the MenuItem the setter
 * gives back, so calls can be chained.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public final class SupportMenuItemHelper {
    public static MenuItem applyContentDescription(SupportMenuItem supportMenuItem, CharSequence charSequence) {
        return supportMenuItem.setContentDescription(charSequence);
    }
    public static MenuItem applyItemTooltipText(SupportMenuItem supportMenuItem, CharSequence charSequence) {
        return supportMenuItem.setTooltipText(charSequence);
    }
}
