/*
 * Adds dynamic shortcuts via ShortcutManager; the raw List type means element types are not
 * checked at compile time.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.content.pm.ShortcutManager;

import java.util.List;

public final class ShortcutManagerHelper {
    public static void addDynamicShortcuts(ShortcutManager shortcutManager, List list) {
        shortcutManager.addDynamicShortcuts(list);
    }
}
