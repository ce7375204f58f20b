/*
 * Static pass-throughs for Icon drawing and tinting, StaticLayout building and print duplex
 * settings; none keeps state, so each call acts only on the object passed in.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.print.PrintAttributes;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class IconLayoutHelper {
    public static Drawable loadIconDrawable(Context context, Icon icon) {
        return icon.loadDrawable(context);
    }
    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence charSequence, int i, TextPaint textPaint) {
        // The builder covers characters 0 up to i (exclusive), so i must not exceed the text
        // length, and the Integer.MAX_VALUE width leaves the layout width effectively unbounded.
        return StaticLayout.Builder.obtain(charSequence, 0, i, textPaint, Integer.MAX_VALUE);
    }
    public static void setIconTintList(Icon icon, ColorStateList colorStateList) {
        icon.setTintList(colorStateList);
    }
    public static void setIconTintMode(Icon icon, PorterDuff.Mode mode) {
        icon.setTintMode(mode);
    }
    public static void applyDuplexMode(PrintAttributes.Builder builder, int i) {
        builder.setDuplexMode(i);
    }
    public static void buildStaticLayout(StaticLayout.Builder builder) {
        builder.build();
    }
}
