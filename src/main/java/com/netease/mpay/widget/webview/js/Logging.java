/*
 * Writes debug output to the Android log under one tag, but only while a static flag set by
 * setDebugLog is on; it starts off. log(title, objects) prints a banner line and then dumps each
 * object. Strings and null are printed as they are, and other objects are printed as their class
 * name and public field values, read by reflection. logStackTrace turns a throwable into text and
 * sends it through log, so the same flag gates it.
 */
package com.netease.mpay.widget.webview.js;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class Logging {

    private static boolean debugEnabled = false;

    public static void log(String string) {
        if (isDebugEnabled()) {
            Log.d("Mpay-Webview-Js", string);
        }
    }

    public static void log(String title, Object... objects) {
        // The banner is built even when logging is off; log then drops it.
        log(MUL_LF + "=========== " + title + " ===========" + LF);
        for (Object object : objects) {
            logObject(object);
        }
    }

    private static void logObject(Object object) {

        // Checked first so the reflective walk is skipped while logging is off.
        if (!isDebugEnabled()) {
            return;
        }

        String string;

        if (object == null) {
            string = "null";
        } else if (object instanceof String) {
            string = "" + object;
        } else {
            StringBuffer sb = new StringBuffer();
            Class clazz = object.getClass();
            sb.append(object.getClass().getName() + LF);
            try {
                // getFields returns only public fields, inherited ones included.
                Field[] fileds = clazz.getFields();
                for (Field filed : fileds) {
                    sb.append(filed.getName() + ": "
                            + filed.get(object) + "\t");
                }
                string = sb.toString();
            } catch (SecurityException e) {
                // When a field can't be read, its stack trace is logged and nothing is printed for
                // the object.
                logStackTrace(e);
                return;
            } catch (IllegalArgumentException e) {
                logStackTrace(e);
                return;
            } catch (IllegalAccessException e) {
                logStackTrace(e);
                return;
            }
        }

        Log.d("Mpay-Webview-Js", string);
    }

    public static void logStackTrace(Throwable t) {
        if (isDebugEnabled()) {
            // The trace is printed into a StringWriter, so the whole trace, causes included, goes
            // out as one log message.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            log(sw.toString());
        }
    }

    public static final String LF = "\n";
    public static final String MUL_LF = LF + LF + LF;

    public static void setDebugLog(boolean open) {
        debugEnabled = open;
    }

    private static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
