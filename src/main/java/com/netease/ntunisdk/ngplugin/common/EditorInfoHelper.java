/*
 * Assigns the caller's array itself, not a copy, as the editor's accepted content MIME types.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoHelper {
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }
}
