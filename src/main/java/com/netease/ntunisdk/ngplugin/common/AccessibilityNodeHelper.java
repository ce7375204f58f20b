/*
 * Removes a view from an accessibility node's children, returning true only if it was a child and
 * got removed.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityNodeHelper {
    public static boolean removeChildView(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.removeChild(view);
    }
}
