/*
 * Writes and reads boolean flags under the keys isBot, isImportant and extraLongLived in a
 * PersistableBundle, and sets accessibility traversal order between a node and a view. Each setter
 * and reader pair must use the same key string, so renaming one key breaks the round trip.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.os.PersistableBundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class PersistableBundleFlagHelper {
    public static void setBot(PersistableBundle persistableBundle, boolean z) {
        persistableBundle.putBoolean("isBot", z);
    }
    public static void setTraversalAfterView(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        accessibilityNodeInfo.setTraversalAfter(view);
    }
    public static boolean isBot(PersistableBundle persistableBundle) {
        // getBoolean returns false when the key was never written, so an unset flag reads the same
        // as false.
        return persistableBundle.getBoolean("isBot");
    }
    public static void setImportant(PersistableBundle persistableBundle, boolean z) {
        persistableBundle.putBoolean("isImportant", z);
    }
    public static void setTraversalBeforeView(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        accessibilityNodeInfo.setTraversalBefore(view);
    }
    public static boolean isImportant(PersistableBundle persistableBundle) {
        return persistableBundle.getBoolean("isImportant");
    }
    public static void setExtraLongLived(PersistableBundle persistableBundle, boolean z) {
        persistableBundle.putBoolean("extraLongLived", z);
    }
    public static boolean isExtraLongLived(PersistableBundle persistableBundle) {
        return persistableBundle.getBoolean("extraLongLived");
    }
}
