/*
 * Thread pool that moves each worker thread onto the CPU group chosen by boundToCpuMode before the
 * thread runs a task. toBound checks a per-thread record so that a thread is bound only once per
 * mode. The static mode field is set from Worker.changeMode.
 */
package com.dev.downloader.thread;

import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DlThreadPoolExecutor extends ThreadPoolExecutor {

    private static final String TAG = "DlThreadPoolExecutor";
    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;

    public DlThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        toBound(t);
        super.beforeExecute(t, r);
    }


    protected void toBound(Thread t) {
        // Nothing is done when the thread's recorded mode already matches or the mode is None.
        // After a mode change, each thread rebinds at its next task.
        if (ThreadBoundRecord.get(t) == boundToCpuMode
                || GlobalOptions.Mode.None == boundToCpuMode)
            return;

        try {
            boolean bound;
            if (GlobalOptions.Mode.Default == boundToCpuMode) {//none
                bound = true;
                LogUtil.i(this.getClass().getSimpleName(), "Default, do nothing");
            } else if (GlobalOptions.Mode.Low == boundToCpuMode) {//min
                bound = CpuBound.bindToLowerCpu();
                LogUtil.i(this.getClass().getSimpleName(), "bindToLowerCpu=" + bound);
            } else {
                bound = CpuBound.bindToHigherCpu();
                LogUtil.i(this.getClass().getSimpleName(), "bindToHigherCpu=" + bound);
            }
            // The record is written only on success, so a failed bind is tried again on the next
            // task. The catch keeps a bind failure from stopping the task.
            if (bound) {
                ThreadBoundRecord.bound(boundToCpuMode);
            }
        } catch (Throwable ignore) {
            LogUtil.w(this.getClass().getSimpleName(), ignore + "");

        }
    }

}
