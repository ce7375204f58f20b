/*
 * Thin static wrappers over Resources, ViewPropertyAnimator and WebSettings calls; each passes its
 * arguments straight through and keeps no state.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewPropertyAnimator;
import android.webkit.WebSettings;

public final class DrawableAnimatorHelper {
    public static Drawable getDrawable(Resources resources, int i) {
        // A null theme means theme attributes in the drawable are not resolved against any Theme.
        return resources.getDrawable(i, null);
    }
    public static void elevateBy(ViewPropertyAnimator animator, float f) {
        // zBy adds f to the current z, unlike elevate, which animates to the absolute value f.
        animator.zBy(f);
    }
    public static void enableMixedContentCompatibility(WebSettings settings) {
        settings.setMixedContentMode(2);
    }
    public static void elevate(ViewPropertyAnimator animator, float f) {
        animator.z(f);
    }
    public static void translateZBy(ViewPropertyAnimator animator, float f) {
        animator.translationZBy(f);
    }
    public static void translateZ(ViewPropertyAnimator animator, float f) {
        animator.translationZ(f);
    }
}
