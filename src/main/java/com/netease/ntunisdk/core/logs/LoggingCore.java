package com.netease.ntunisdk.core.logs;

/**
 * The core's log, for the code that has no logger of its own (bus, life, device, others).
 */
public final class LoggingCore {
    public static final Logger logger = new Logger("NeteaseCore", "NeteaseCoreDetail");

    private LoggingCore() {
    }

    public static void d(String text) {
        logger.d(text);
    }

    public static void detail(String text) {
        logger.detail(text);
    }

    public static void logStacktrace(Throwable error) {
        logger.logStackTrace(error);
    }
}
