/*
 * Static facade that forwards debug, detail and stack-trace logging to one shared Logger instance,
 * so callers in this package need no Logger reference of their own; all filtering by level and
 * detail mode happens inside Logger.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import com.netease.ntunisdk.core.logs.Logger;

public class Logging
{
    public static final Logger logger = new Logger("NeteaseHttpDns", "NeteaseHttpDnsDetail");

    public static void d(String text)
    {
        logger.d(text);
    }

    public static void detail(String text)
    {
        logger.detail(text);
    }

    public static void d(String format, Object... args)
    {
        logger.d(format, args);
    }

    public static void detail(String format, Object... args)
    {
        logger.detail(format, args);
    }

    public static void logStacktrace(Throwable error)
    {
        logger.logStackTrace(error);
    }
}
