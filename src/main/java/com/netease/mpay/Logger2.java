package com.netease.mpay;

import android.util.Log;

import java.util.Arrays;

/**
 * The SDK's log, written through android.util.Log under one tag. The overloads with values append
 * each value after the title.
 */
public class Logger2 {
    private static final String TAG = "NeteaseMpay";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String title, Object... values) {
        log(title + " " + Arrays.deepToString(values));
    }

    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logArgs(String title, Object... values) {
        log(title, values);
    }

    public static void logValues(String title, Object[] values) {
        log(title, values);
    }

    public static void logWithArgs(String title, Object[] values) {
        log(title, values);
    }

    public static void debug(String message) {
        log(message);
    }

    public static void debug(String title, Object... values) {
        log(title, values);
    }

    public static void debug(Throwable t) {
        Log.d(TAG, "", t);
    }

    public static void logDebug(String message) {
        log(message);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String title, Object... values) {
        logError(title + " " + Arrays.deepToString(values));
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        log(t);
    }

    public static void printException(Throwable t) {
        log(t);
    }
}
