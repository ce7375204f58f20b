package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/**
 * The display cutout (notch) of the activity's window, as the system reports it.
 */
public final class CutoutUtil {
    private CutoutUtil() {
    }

    public static boolean hasCutout(Activity activity) {
        return cutoutRect(activity) != null;
    }

    /** {width, height} of the cutout, zeros when there is none. */
    public static int[] getCutoutWidthHeight(Activity activity) {
        Rect rect = cutoutRect(activity);
        return rect == null ? new int[]{0, 0} : new int[]{rect.width(), rect.height()};
    }

    /** {left, top, right, bottom} of the cutout in window pixels, zeros when there is none. */
    public static int[] getCutoutPosition(Activity activity) {
        Rect rect = cutoutRect(activity);
        return rect == null ? new int[]{0, 0, 0, 0} : new int[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    private static Rect cutoutRect(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        List<Rect> rects = cutout.getBoundingRects();
        return rects.isEmpty() ? null : rects.get(0);
    }
}
