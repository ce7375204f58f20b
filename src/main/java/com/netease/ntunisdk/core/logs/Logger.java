/*
 * Logcat wrapper whose instances carry a normal tag and a detail tag, while the level, the debug
 * flags and the active LogConfig are static and shared by every instance. Each public method
 * checks the shared threshold, formats the text through LogConfig.wrapperLog where it applies, and
 * passes it to emit, which writes it in chunks to android.util.Log. init runs once per process and
 * reads a debug configuration from another installed package. If that package's certificate hash
 * and expiry check pass, init switches to debug or detail mode, and setDebugMode and
 * setDebugDetailMode are ignored afterwards. Otherwise those two setters let the host app raise or
 * lower verbosity at runtime.
 */
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用于SDKCore的log封装类
 */
public class Logger {

    private static final String TAG = "NoahCoreLogger";

    /**
     * True only when init found a valid external config whose debug_level is detail; it turns the
     * runtime setters into no-ops.
     */
    private static boolean detailConfigured;
    /**
     * True when init found a valid external config; it also turns the runtime setters into no-ops.
     */
    private static boolean debugEnabled;

    private final String tag;
    private final String detailTag;
    /**
     * Gates every detail method; it is set only through setDetailMode.
     */
    private static boolean detailEnabled;
    /**
     * A lower value means more severe. A message of type T is emitted when config.level is at
     * least T, so DEBUG shows everything and ERROR shows only errors.
     */
    public final static int TYPE_ERROR = -1;
    public final static int TYPE_WARN = 0;
    public final static int TYPE_INFO = 1;
    public final static int TYPE_DEBUG = 2;
    /**
     * Guards init so only the first call reads the package configuration.
     */
    private static volatile boolean initialized;
    /**
     * Starts at INFO until init or a setter replaces it.
     */
    private static LogConfig config = LogConfig.createDefault();

    private static void applyDebugConfig(boolean debugEnabled) {
        // true gives DEBUG, which lets all messages through. false gives ERROR, which filters out
        // warnings and stack traces as well as debug and info output.
        config = new LogConfig(debugEnabled ? TYPE_DEBUG : TYPE_ERROR, LogConfig.LOG_TARGET_CONSOLE, "[%p-%l-%c]-#%t:%m");
    }

    private static void setDetailMode(boolean detailEnabled) {
        // Turning detail on also raises the level to DEBUG, because detail output passes through
        // the debug check. Turning it off clears only the flag and leaves the level as it was.
        if (detailEnabled) {
            applyDebugConfig(true);
        }
        Logger.detailEnabled = detailEnabled;
    }

    public static void init(Context context) {
        synchronized (Logger.class) {
            if (initialized)
                return;
            // Set inside the lock before the package lookup below, so a concurrent second caller
            // returns at once.
            initialized = true;
        }
        // The debug settings come from a separate package whose name is this app's package name
        // plus a fixed suffix.
        String blackList = context.getPackageName() + ".ps.tools.debug";
        DebugConfig debugConfig = readDebugConfig(context, blackList);
        debugEnabled = debugConfig != null && debugConfig.isValid();
        // debugConfig cannot be null here, because debugEnabled already required it.
        detailConfigured = debugEnabled && TextUtils.equals(debugConfig.debugLevel, "detail");
        Log.d(TAG, "init: " + debugEnabled + " " + detailConfigured);
        if (detailConfigured) {
            setDetailMode(true);
        } else if (debugEnabled) {
            applyDebugConfig(true);
        }
    }

    public static void setDebugDetailMode(boolean debugEnabled) {
        Log.d(TAG, "setDebugDetailMode: " + debugEnabled);
        // An external debug config takes priority: once init has enabled it, runtime calls cannot
        // change the level or the detail flag.
        if (detailConfigured || Logger.debugEnabled) {
            Log.d(TAG, "setDebugDetailMode ignore: " + debugEnabled);
            return;
        }
        setDetailMode(debugEnabled);
    }

    public static void setDebugMode(boolean debugEnabled) {
        Log.d(TAG, "setDebugMode: " + debugEnabled);
        if (detailConfigured || Logger.debugEnabled) {
            Log.d(TAG, "setDebugMode ignore: " + debugEnabled);
            return;
        }
        applyDebugConfig(debugEnabled);
    }

    /**
     * 打印error日志
     *
     * @param text log的内容
     */
    public void e(String text) {
        // With any of the four defined levels this test never returns, so errors are always
        // written.
        if (config.level < TYPE_ERROR)
            return;
        emit(TYPE_ERROR, formatLog(TYPE_ERROR, text), false);
    }

    private static String formatLog(@LogConfig.LogLevel int type, String text) {
        return config.wrapperLog(type, text);
    }

    /**
     * 打印<code>throwable</code>的stack trace日志
     *
     * @param throwable 需要打印的异常
     */
    public void logStackTrace(Throwable throwable) {
        // A null throwable writes nothing. The trace is logged at warn level, so an ERROR-only
        // config suppresses it.
        if (throwable == null)
            return;
        StringWriter sr = new StringWriter();
        PrintWriter pw = new PrintWriter(sr);
        throwable.printStackTrace(pw);
        pw.flush();
        String content = sr.toString();
        w(content);
    }

    /**
     * 打印warning日志
     *
     * @param text log的内容
     */
    public void w(String text) {
        if (config.level < TYPE_WARN)
            return;
        emit(TYPE_WARN,
                formatLog(TYPE_WARN, text), false);
    }

    /**
     * 打印info日志
     *
     * @param text log的内容
     */
    public void i(String text) {
        // Equivalent to a level below TYPE_INFO, so WARN and ERROR configs drop info messages.
        if (config.level <= 0)
            return;
        emit(TYPE_INFO, formatLog(TYPE_INFO, text), false);
    }

    /**
     * 打印debug日志
     *
     * @param text log的内容
     */
    public void d(String text) {
        logDebugMessage(text, false);
    }

    /**
     * Needs both detailEnabled and a DEBUG level; the output goes to detailTag instead of tag.
     */
    public void detail(String text) {
        if (detailEnabled) {
            logDebugMessage(text, true);
        }
    }

    /**
     * 打印info日志
     *
     * @param tag  开头的tag
     * @param text log的内容
     */
    public void i(String tag, String text) {
        i(tag + ": " + text);
    }

    /**
     * Other objects are dumped as the class name followed by every public field, inherited ones
     * included through getFields, as tab-separated name: value pairs. Strings and null are written
     * as they are, without the level prefix, and reflection errors are logged as stack traces
     * instead.
     */
    private void logObject(Object object) {
        if (config.level < TYPE_DEBUG)
            return;
        if (null == object)
            emit(TYPE_DEBUG, "null", false);
        else if (object instanceof String)
            emit(TYPE_DEBUG, String.valueOf(object), false);
        else {
            StringBuffer sBuffer = new StringBuffer();
            Class clazz = object.getClass();
            sBuffer.append(object.getClass().getName() + "\n");

            try {
                Field[] members = clazz.getFields();

                for (int i = 0; i < members.length; ++i) {
                    sBuffer.append(members[i].getName() + ": " + members[i].get(object) + "\t");
                }
                emit(TYPE_DEBUG, sBuffer.toString(), false);
            } catch (SecurityException e) {
                logStackTrace(e);
            } catch (IllegalArgumentException e) {
                logStackTrace(e);
            } catch (IllegalAccessException e) {
                logStackTrace(e);
            }
        }
    }

    private void logDebugMessage(String text, boolean detail) {
        if (config.level < TYPE_DEBUG)
            return;
        emit(TYPE_DEBUG, formatLog(TYPE_DEBUG, text), detail);
    }

    /**
     * Only the banner goes to the detail tag; each argument is written through logObject, which
     * always uses the normal tag. Neither the banner nor the objects get the wrapperLog prefix.
     */
    private void logSection(boolean detail, String title, Object... args) {
        if (config.level < TYPE_DEBUG)
            return;
        emit(TYPE_DEBUG, StringBuildHelper.concat3("\n\n\n=========== ", title, " ===========\n"), detail);
        for (Object obj : args)
            logObject(obj);
    }

    /**
     * Pieces are joined with no separator, so x and y are logged as xy after the DEBUG prefix.
     */
    private void logConcat(boolean detail, String... args) {
        if (config.level < TYPE_DEBUG)
            return;
        StringBuilder sb = new StringBuilder();
        for (String s : args)
            sb.append(s);
        emit(TYPE_DEBUG, formatLog(TYPE_DEBUG, sb.toString()), detail);
    }

    // Logcat truncates long lines, so output is split into chunks of 3072 chars
    private void emit(final int level, String text, boolean detail) {
        while (true) {
            // Example: a 7000-character text is written as pieces of 3072, 3072 and 856
            // characters.
            int l = text != null ? text.length() : 0;
            String remain = null;
            if (l > 3072) {
                remain = text.substring(3072);
                text = text.substring(0, 3072);
            }
            // Only the first chunk can use detailTag, because detail is reset to false before the
            // remaining chunks are written.
            String tag = detail ? this.detailTag : this.tag;
            switch (level) {
                case TYPE_ERROR:
                    Log.e(tag, text);
                    break;
                case TYPE_WARN:
                    Log.w(tag, text);
                    break;
                // Any type outside the four constants is written with Log.i.
                default:
                    Log.i(tag, text);
                    break;
                case TYPE_DEBUG:
                    Log.d(tag, text);
                    break;
            }
            text = remain;
            if (text == null) {
                break;
            } else {
                detail = false;
            }
        }
    }

    /**
     * format is printed only as a section title. No placeholders are substituted, and each
     * argument is logged separately underneath it.
     */
    public void d(String format, Object... args) {
        logSection(false, format, args);
    }

    public void detail(String format, Object... args) {
        if (detailEnabled) {
            logSection(true, format, args);
        }
    }

    public void d(String... text) {
        logConcat(false, text);
    }

    public void detail(String... text) {
        if (detailEnabled) {
            logConcat(true, text);
        }
    }

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    /**
     * Any failure, such as the package not being installed or lacking metadata or signatures, is
     * caught and yields null, which leaves debugging off.
     */
    private static DebugConfig readDebugConfig(Context context, String blackList) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = blackList;
            int flags = PackageManager.GET_SIGNATURES;

            PackageInfo packageInfo = pm.getPackageInfo(pkgName, flags);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signing certificate is hashed.
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("Md5");
            md.update(cert);
            byte[] cert_md5 = md.digest();
            char[] HEX_DIGITS = {'F', 'E', 'D', 'C', 'B', 'A', '9',
                    '8', '7', '6', '5', '4', '3', '2', '1', '0'};
            StringBuilder sb = new StringBuilder(2 * cert_md5.length);
            // Each digest byte becomes two characters, looked up in HEX_DIGITS by its high four
            // bits and then its low four bits, so a 16-byte digest gives a 32-character string.
            for (int i = 0; i < cert_md5.length; i++) {
                sb.append(HEX_DIGITS[(cert_md5[i] & 0xf0) >>> 4]);
                sb.append(HEX_DIGITS[cert_md5[i] & 0x0f]);
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            // The package's versionName is passed as the date that isValid parses, and a missing
            // validity_hours reads as 0.
            return new DebugConfig(sb.toString(), packageInfo.versionName,
                    appInfo.metaData.getString("debug_level"),
                    appInfo.metaData.getInt("validity_hours"));

        } catch (Throwable e) {
            Log.d(TAG, e.getMessage());
        }

        return null;
    }

    public final static class DebugConfig {
        String signature;
        String date;
        String debugLevel;
        long validityHours;

        public DebugConfig(String signature, String versionName, String debugLevel, long validityHours) {
            this.signature = signature;
            this.date = versionName;
            this.debugLevel = debugLevel;
            this.validityHours = validityHours;
        }


        /**
         * Valid only when the hash string equals the fixed value and fewer than validityHours
         * hours have passed since midnight, in the device time zone, of the day named in
         * versionName as yyyy-MM-dd. Example: validityHours 24 allows 86,400,000 ms after that
         * midnight. An unparsable or null date returns false.
         */
        public final boolean isValid() {
            try {
                long t2 = new Date().getTime();
                SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                long t1 = dft.parse(date).getTime();
                return TextUtils.equals(signature, "277FC6468566CA8C4495D13310441DFA") && t2 - t1 < validityHours * 60 * 60 * 1000;
            } catch (Throwable ignore) {
            }
            return false;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }
}
