/*
 * Assigns a raw layoutInDisplayCutoutMode value to window layout params; it takes effect only once
 * the params are applied to a window.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.view.WindowManager;

public final class WindowLayoutHelper {
    public static void setLayoutInDisplayCutoutNever(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 2;
    }
    public static void setLayoutInDisplayCutoutShortEdges(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 1;
    }
}
