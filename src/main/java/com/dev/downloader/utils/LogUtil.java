/*
 * Writes tagged log lines to logcat and, when file logging is on, to a timestamped file in the
 * app's external cache or files directory. init picks the folder and file, sets both flags from
 * the debug switches, and registers LogWriteHandler on the logger Worker. Each logging call posts
 * message -360 with its text parts. The handler writes a timestamp, the parts and a newline
 * through a lazily opened Okio sink, then schedules message -361 to flush about ten seconds later.
 * Info lines reach logcat only when logOpen is set, while warnings and errors always reach logcat.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.thread.Worker;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final String TAG = "DlCompact#";
    private static final String LOG_PREFIX = "[UNISDK ORBIT] ";
    /**
     * logOpen gates file output at every level and logcat output for info. writeFileOpen
     * additionally gates both posting and writing to the file.
     */
    private static boolean logOpen, writeFileOpen;
    private static WeakReference<Context> ref;
    private static SimpleDateFormat format;
    private static BufferedSink sink;
    private static File logBaseFolder;
    private static File logFile;

    public static void init(Context context) {
        // Falls back to the orbit3log external files directory when the external cache directory
        // is null.
        logBaseFolder = context.getExternalCacheDir();
        if (null == logBaseFolder) {
            logBaseFolder = context.getExternalFilesDir("orbit3log");
        }
        // A new file name is chosen on each init. The format starts with month then day, so names
        // sort in time order within a calendar year.
        logFile = new File(logBaseFolder, "orbit3_" + new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date()) + ".log");
        // setTerminalLogOpen runs before setWriteFile, so it combines with the writeFileOpen value
        // left over from before this init.
        setTerminalLogOpen(UniBaseUtil.isUniSdkDebugOn() || DownloadManager.debugOpen());
        setWriteFile(context, DownloadManager.debugOpen());
        ref = new WeakReference<>(context);
        Worker.registerCallback(Worker.getLoggerInstance(), new LogWriteHandler());
    }

    public static void setWriteFile(Context context, boolean open) {
        if (open) {
            if (null != logBaseFolder) {
                File[] logFiles = logBaseFolder
                        .listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                String name = pathname.getName();
                                return pathname.isFile() && name.startsWith("orbit3_") && name.endsWith(".log");
                            }
                        });
                // Sorting by name puts the oldest files first, and all but the newest nine are
                // deleted; for example, 12 files lose their first 3. The current file is created
                // only on its first write, so it comes on top of these nine.
                int fileNum = 9;    // 最多保留9个日志文件
                if (null != logFiles && logFiles.length >= fileNum) {
                    Arrays.sort(logFiles, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    for (int i = 0; i < logFiles.length - fileNum; i++) {
                        logFiles[i].delete();
                    }
                }
            }
        } else {
            // Turning file output off drops any pending flush message.
            Worker.getLoggerInstance().removeMessages(-361);
        }
        writeFileOpen = open;
    }

    private static void setTerminalLogOpen(boolean open) {
        logOpen = open || writeFileOpen;
    }

    public static void setLFOpen() {
        // File output is enabled here only if the context stored by init has not been collected.
        setTerminalLogOpen(true);
        if (null != ref && null!= ref.get()) {
            setWriteFile(ref.get(), true);
        }
    }

    public static void i(String moduleName, String message) {
        if (logOpen) {
            Log.i(TAG + moduleName, LOG_PREFIX + message);
            writeFile("Info/", moduleName, ": ", message);
        }
    }

    public static void w(String moduleName, String message) {
        // Warnings and errors always go to logcat; the file copy still depends on logOpen.
        Log.w(TAG + moduleName, LOG_PREFIX + message);
        if (logOpen) {
            writeFile("Warning/", moduleName, ": ", message);
        }
    }

    public static void e(String moduleName, String message) {
        Log.e(TAG + moduleName, LOG_PREFIX + message);
        if (logOpen) {
            writeFile("Error/", moduleName, ": ", message);
        }
    }

    private static void writeFile(String... args) {
        if (writeFileOpen) {
            // Parts are sent as an array and joined by the handler, so the caller does no
            // concatenation.
            Message.obtain(Worker.getLoggerInstance(), -360, args).sendToTarget();
        }
    }

    // 单线程模型
    private static void sinkMsg(String logText) {
        // Checks the flag again at write time, since it may have been turned off after the message
        // was posted.
        if (!writeFileOpen) {
            return;
        }
        try {
            // The sink is opened on the first write and reused afterwards. If logFile is null,
            // nothing is written.
            if (null == sink && null != logFile) {
                sink = Okio.buffer(Okio.sink(logFile));
            }
            if (null != sink) {
                sink.writeUtf8(logText);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            android.util.Log.e(TAG, "" + e);
        }
    }

    private static class LogWriteHandler implements Handler.Callback {
        /**
         * Marks that a flush is pending, so each line does not schedule another one.
         */
        private boolean has = false;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -360: {
                    if (null == format) {
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    }
                    sinkMsg(format.format(new Date()));
                    sinkMsg(" ");
                    if (msg.obj instanceof String) {
                        sinkMsg((String) msg.obj);
                    } else if (msg.obj instanceof String[]) {
                        for (String text: (String[]) msg.obj) {
                            sinkMsg(text);
                        }
                    }
                    sinkMsg("\n");
                    // A flush is scheduled when none is marked pending or when the marked one is
                    // no longer queued. As a result, at most one -361 is normally queued, and a
                    // buffered line reaches the file within about ten seconds.
                    if (!has || !Worker.getLoggerInstance().hasMessages(-361)) {
                        has  = true;
                        Worker.getLoggerInstance().sendEmptyMessageDelayed(-361, 10000);
                    }
                    break;
                }
                case -361: {
                    if (null != sink) {
                        try {
                            // emit pushes buffered bytes to the file. has is cleared only when
                            // emit succeeds.
                            sink.emit();
                            has = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }
}
