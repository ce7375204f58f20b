/*
 * Static helpers that report whether the given activity is in multi-window mode and set a window
 * layout's display-cutout mode.
 */
package com.netease.xyq;

import android.view.WindowManager;

import com.netease.game.MessiahNativeActivity;

public final class Efunction$$ExternalSyntheticApiModelOutline0 {
    public static boolean m(MessiahNativeActivity messiahNativeActivity) {
        return messiahNativeActivity.isInMultiWindowMode();
    }

    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }
}
