/*
 * Joins two or three strings; concatPair builds PluginLogger's tags, and appendPair writes into
 * the caller's builder and returns its full contents.
 */
package com.netease.ntunisdk.ngplugin.common;

public final class StringConcatHelper {
    public static String concatPair(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }
    public static String appendPair(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }
    public static StringBuilder concatPairBuilder(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }
}
