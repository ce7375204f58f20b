/*
 * Holds an immutable log threshold, output target and conversion pattern, and formats a message by
 * prefixing its severity label. Logger keeps one instance as its active configuration and replaces
 * it wholesale when debug settings change. It compares this level against each message type, where
 * a higher level lets more verbose messages through.
 */
package com.netease.ntunisdk.core.logs;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 日志配置类
 * 用于配置日志的级别，输出位置和日志格式等信息
 */
public class LogConfig {

    /**
     * Limits arguments to Logger's four levels, from -1 for errors to 2 for debug; the check is
     * applied only at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Logger.TYPE_ERROR, Logger.TYPE_WARN, Logger.TYPE_INFO, Logger.TYPE_DEBUG})
    public @interface LogLevel {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOG_TARGET_CONSOLE, LOG_TARGET_FILE, LOG_TARGET_REMOTE})
    public @interface LogTarget {
    }

    /**
     * 要把log输出到屏幕／控制台(logcat)
     */
    public final static int LOG_TARGET_CONSOLE = 0;

    /**
     * 要把log输出到文件
     */
    public final static int LOG_TARGET_FILE = 1;

    /**
     * 要把log传输到远程日志服务器
     */
    public final static int LOG_TARGET_REMOTE = 2;
    public final static String TYPE_ERROR_TEXT = "ERROR";
    public final static String TYPE_WARN_TEXT = "WARN";
    public final static String TYPE_INFO_TEXT = "INFO";
    public final static String TYPE_DEBUG_TEXT = "DEBUG";

    public final int level;
    public final int target;
    public final String conversionPattern;

    public LogConfig(@LogLevel int level, @LogTarget int target, String pattern) {
        this.level = level;
        this.target = target;
        this.conversionPattern = pattern;
    }

    /**
     * 创建SDKCore Log的默认配置
     */
    public static LogConfig createDefault() {
        return new LogConfig(Logger.TYPE_INFO, LOG_TARGET_CONSOLE, "[%p-%l-%c]-#%t:%m");
    }

    /**
     * Example: TYPE_WARN with the text disk full gives [WARN]:disk full. Types outside the listed
     * constants fall to the default branch and are labelled INFO. The default branch sits before
     * the DEBUG case, but because each case breaks, its position does not change the result.
     */
    public String wrapperLog(@LogLevel int type, String log) {
        String msg = "[";
        switch (type){
            case Logger.TYPE_ERROR:
                msg += TYPE_ERROR_TEXT;
                break;
            case Logger.TYPE_WARN:
                msg += TYPE_WARN_TEXT;
                break;
            default:
                msg += TYPE_INFO_TEXT;
                break;
            case Logger.TYPE_DEBUG:
                msg += TYPE_DEBUG_TEXT;
                break;
        }
        msg += "]:" + log;
        return msg;
    }
}
