package com.netease.unisdk.ngvideo.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker pool and its hand-off to the UI thread. A task submitted before init, or after
 * shutdown, gets a pool of the last size asked for.
 */
public class TaskExecutor {

    private static ThreadPoolExecutor sExecutor;
    private static int sCoreSize = 2;
    private static int sMaxSize = 5;
    private static long sKeepAliveSeconds;
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init(int coreSize, int maxSize, long keepAliveSeconds) {
        sCoreSize = coreSize;
        sMaxSize = maxSize;
        sKeepAliveSeconds = keepAliveSeconds;
        shutdown();
        sExecutor = new ThreadPoolExecutor(sCoreSize, Math.max(sCoreSize, sMaxSize), sKeepAliveSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Running tasks finish; queued ones are dropped.
     */
    public static synchronized void shutdown() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }

    public static synchronized void executeTask(Runnable task) {
        if (sExecutor == null || sExecutor.isShutdown()) {
            init(sCoreSize, sMaxSize, sKeepAliveSeconds);
        }
        sExecutor.execute(task);
    }

    public static void runTaskOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sUiHandler.post(task);
        }
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        sUiHandler.postDelayed(task, delayMillis);
    }
}
