/*
 * Copies plain text to the system clipboard as the primary clip, with a null label.
 */
package com.netease.mpay.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardUtils {
    public static boolean copyToClipboard(Context context, String text) {
        return setClipboardText(context, text);

    }

    private static boolean setClipboardText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        // Returns true whenever setPrimaryClip returns; a failure surfaces as an exception, never
        // as false.
        return true;
    }
}
