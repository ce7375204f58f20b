/*
 * Static logging front for android.util.Log that puts a fixed prefix before every tag. Verbose,
 * debug, info and warn calls print only after setDebug(true), while both error overloads always
 * print. Formatting overloads go through createMsg, which calls String.format only when arguments
 * are passed.
 */
package com.netease.unisdk.ngvideo.log;

import android.text.TextUtils;
import android.util.Log;

public final class NgLog {

    private static final String LOG_TAG = "ng_video ";

    /**
     * Starts false, so until setDebug(true) is called only error messages reach logcat.
     */
    private static boolean isDebug;

    public static void setDebug(boolean isDebug) {
        NgLog.isDebug = isDebug;
    }

    public static void v(String tag, String format, Object... args) {
        if (isDebug)
            Log.v(LOG_TAG + tag, createMsg(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        if (isDebug)
            Log.d(LOG_TAG + tag, createMsg(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        if (isDebug)
            Log.i(LOG_TAG + tag, createMsg(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        if (isDebug)
            Log.w(LOG_TAG + tag, createMsg(format, args));
    }

    /**
     * Unlike the plain-string error overload, this one logs even when the message comes out empty.
     */
    public static void e(String tag, String format, Object... args) {
        /*
         * errors are logged regardless of the debug flag
         */
        Log.e(LOG_TAG + tag, createMsg(format, args));
    }

    /**
     * A call with exactly two strings binds to this overload rather than the varargs one, so the
     * message is never run through String.format.
     */
    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(LOG_TAG + tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(LOG_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(LOG_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug)
            Log.w(LOG_TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        // Null or empty error messages are dropped, so nothing blank is written at error level.
        if (TextUtils.isEmpty(msg))
            return;
        Log.e(LOG_TAG + tag, msg);
    }

    private static String createMsg(String format, Object... args) {
        // With no arguments the format is returned untouched, so a message like "100%" is logged
        // as-is instead of making String.format throw.
        if (args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }

}
