/*
 * Writes debug, error and warning messages to the Android log under tags that start with
 * [NgPlugin], gated by one static debug switch shared by all callers. Overloads take a bare
 * message, a tag suffix and message, or a tag suffix with a format template and arguments. The
 * plain message overloads drop null or empty messages, while the template overloads skip that
 * check.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.text.TextUtils;
import android.util.Log;

public class PluginLogger {

    /**
     * Off by default, so nothing is logged until setDebug(true) is called; it is a plain static
     * field with no synchronisation.
     */
    private static boolean debugEnabled = false;

    private static String formatMessage(String template, Object... args) {
        // With no arguments the template is returned untouched, so a message like "50%" is not
        // parsed; with arguments String.format applies and a bad pattern throws.
        return args.length == 0 ? template : String.format(template, args);
    }

    public static void setDebug(boolean enable) {
        debugEnabled = enable;
    }

    public static void detail(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (debugEnabled) {

                Log.d("[NgPluginDetail]", message);
            }
        }
    }

    public static void d(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (debugEnabled) {
                // The tag is "[NgPlugin]" followed by tag, e.g. tag "Net" gives "[NgPlugin]Net".
                Log.d(StringConcatHelper.concatPair("[NgPlugin]", tag), message);
            }
        }
    }

    public static void d(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (debugEnabled) {
                Log.d("[NgPlugin]", message);
            }
        }
    }

    public static void d(String tag, String template, Object... args) {
        if (debugEnabled) {
            Log.d(StringConcatHelper.concatPair("[NgPlugin]", tag), formatMessage(template, args));
        }
    }

    public static void e(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (debugEnabled) {
                Log.e(StringConcatHelper.concatPair("[NgPlugin]", tag), message);
            }
        }
    }

    public static void e(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (debugEnabled) {
                Log.e("[NgPlugin]", message);
            }
        }
    }

    public static void e(String tag, String template, Object... args) {
        if (debugEnabled) {
            Log.e(StringConcatHelper.concatPair("[NgPlugin]", tag), formatMessage(template, args));
        }
    }

    public static void w(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (debugEnabled) {
                Log.w(StringConcatHelper.concatPair("[NgPlugin]", tag), message);
            }
        }
    }

    public static void w(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (debugEnabled) {
                Log.w("[NgPlugin]", message);
            }
        }
    }

    public static void w(String tag, String template, Object... args) {
        if (debugEnabled) {
            Log.w(StringConcatHelper.concatPair("[NgPlugin]", tag), formatMessage(template, args));
        }
    }

    /**
     * 输出异常信息到log中
     */
    public static void logStackTrace(Throwable e) {
        // A null exception message is dropped by d's empty check, so nothing is logged.
        d(e.getMessage());

    }

    public static void e(String tag, String message, Throwable e) {
        // Logs the message and stack trace even when the debug switch is off.
        Log.e(StringConcatHelper.concatPair("[NgPlugin]", tag), message, e);

    }
}
