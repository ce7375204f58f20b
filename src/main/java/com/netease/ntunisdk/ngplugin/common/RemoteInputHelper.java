/*
 * Marks a RemoteInput builder as accepting the given data MIME type, always passing true.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.app.RemoteInput;

public final class RemoteInputHelper {
    public static void allowDataType(RemoteInput.Builder builder, String str) {
        builder.setAllowDataType(str, true);
    }
}
