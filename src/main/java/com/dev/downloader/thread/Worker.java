/*
 * Serializes download callbacks, retries and report work onto Handler threads. There are three
 * lazily created singletons: the worker and the logger each own a HandlerThread, while main posts
 * to the main looper. Each public method wraps a task or a report in a Message. handleMessage
 * first rebinds the thread to the current CPU mode, then dispatches by message code to ItemTask,
 * FinishedTaskMerger, ReportTask or ReportInfo, and finally passes the same message to every
 * registered Callback. changeMode spreads one CPU mode to this class, the thread pool and the
 * response io.
 */
package com.dev.downloader.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dev.downloader.adapter.FinishedTaskMerger;
import com.dev.downloader.io.AbstractResponseIo;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.ReportTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

import java.util.HashSet;
import java.util.Set;

public class Worker extends Handler {

    private static final String TAG = Worker.class.getSimpleName();

    /**
     * Double-checked locking on volatile fields ensures each singleton is built at most once.
     */
    private static volatile Worker worker;
    private static volatile Worker logger;
    private static volatile Worker main;
    private final HandlerThread handlerThread;
    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;
    /**
     * Mode this handler's thread was last bound to; null until the first successful bind.
     */
    private GlobalOptions.Mode mode;
    private Set<Callback> callbackSet;

    public static Worker getWorkerInstance() {
        if (null == worker) {
            synchronized (Worker.class) {
                if (null == worker) {
                    HandlerThread handlerThread = new HandlerThread(TAG);
                    handlerThread.start();
                    worker = new Worker(handlerThread, handlerThread.getLooper());
                }
            }
        }
        return worker;
    }

    /**
     * Callbacks are kept per Worker instance in a set, so adding one twice has no effect, and a
     * null callback is ignored.
     */
    public static void registerCallback(Worker worker, Callback callback) {
        if (null == worker.callbackSet) worker.callbackSet = new HashSet<>();
        if (null != callback) worker.callbackSet.add(callback);
    }

    public static Worker getClientInstance() {
        return getWorkerInstance();
    }

    public static Worker getLoggerInstance() {
        if (null == logger) {
            synchronized (Worker.class) {
                if (null == logger) {
                    HandlerThread handlerThread = new HandlerThread(TAG + "_logger");
                    handlerThread.start();
                    logger = new Worker(handlerThread, handlerThread.getLooper());
                }
            }
        }
        return logger;
    }

    public static Worker getMainInstance() {
        if (null == main) {
            synchronized (Worker.class) {
                if (null == main) {
                    // No HandlerThread is owned here, so destroy has nothing to quit for the main
                    // instance.
                    main = new Worker(null, Looper.getMainLooper());
                }
            }
        }
        return main;
    }

    private Worker(HandlerThread handlerThread, Looper looper) {
        super(looper);
        this.handlerThread = handlerThread;
    }

    public static void changeMode(GlobalOptions.Mode mode) {
        boundToCpuMode = mode;
        DlThreadPoolExecutor.boundToCpuMode = mode;
        AbstractResponseIo.boundToCpuMode = mode;
    }

    /**
     * Quits the current worker thread and builds a new one, moving the registered callbacks onto
     * it so they survive the swap.
     */
    private static void destroyAll() {
        Set<Callback> callbacks = worker.callbackSet;
        worker.destroy();
        worker = null;
        getWorkerInstance();
        worker.callbackSet = callbacks;
    }

    private void destroy() {
        if (null != handlerThread) {
            handlerThread.quitSafely();
        }
    }

    private static final int MESSAGE_PROGRESS = 1;
    private static final int MESSAGE_FINISH = 2;
    private static final int MESSAGE_ERROR = 3;
    private static final int MESSAGE_CONCLUDE = 4;
    private static final int MESSAGE_RETRY = -100;
    private static final int MESSAGE_MODE_RETRY = -101;
    private static final int MESSAGE_MODE_NC_RETRY = -102;
    private static final int MESSAGE_NETWORK_LOST = -106;
    private static final int MESSAGE_SPACE_NOT_ENOUGH = -107;

    private static final int MESSAGE_REPORT_ON_START = -301;
    private static final int MESSAGE_REPORT_ON_END = -302;
    private static final int MESSAGE_REPORT_ON_SAVE_ING_DELAY = -303;
    private static final int MESSAGE_REPORT_ON_ING = -304;

    public void onProgress(ItemTask task) {
        Message.obtain(this, MESSAGE_PROGRESS, task).sendToTarget();
    }

    public void onFinish(ItemTask task) {
        Message.obtain(this, MESSAGE_FINISH, task).sendToTarget();
    }

    /**
     * Runs onFinish on the calling thread at once instead of queueing it.
     */
    public void onSyncFinish(ItemTask task){
        task.onFinish();
    }

    public void onError(ItemTask task) {
        Message.obtain(this, MESSAGE_ERROR, task).sendToTarget();
    }

    public void onConclude(FinishedTaskMerger finishedTaskMerger) {
        // The delay comes from the merger, so conclude runs after that merger's finish interval.
        sendMessageDelayed(Message.obtain(this, MESSAGE_CONCLUDE, finishedTaskMerger), finishedTaskMerger.getCallbackFinishInterval());
    }

    public void retry(ItemTask task) {
        // Plain retries wait 2000 ms before restart, while mode retries below are queued with no
        // delay.
        sendMessageDelayed(Message.obtain(this, MESSAGE_RETRY, task), 2000);
    }

    public void modeRetry(ItemTask task, boolean isRetryRequestError) {
        // The flag selects the NC code, which handleMessage turns into modeRestart(true); false
        // gives modeRestart(false).
        sendMessage(Message.obtain(this, isRetryRequestError ? MESSAGE_MODE_NC_RETRY : MESSAGE_MODE_RETRY, task));
    }

    public void onNetworkLost(ItemTask task) {
        Message.obtain(this, MESSAGE_NETWORK_LOST, task).sendToTarget();
    }

    public void onSpaceNotEnough(ItemTask task) {
        Message.obtain(this, MESSAGE_SPACE_NOT_ENOUGH, task).sendToTarget();
    }

    public void reportOnStart(ReportInfo info) {
        Message.obtain(this, MESSAGE_REPORT_ON_START, info).sendToTarget();
    }

    public void reportOnEnd(ReportInfo info) {
        // removeMessages drops every pending message with that code on this handler, whatever
        // ReportInfo it carries. So no queued save or in-progress report can run after the end
        // report.
        removeMessages(MESSAGE_REPORT_ON_SAVE_ING_DELAY);
        removeMessages(MESSAGE_REPORT_ON_ING);
        Message.obtain(this, MESSAGE_REPORT_ON_END, info).sendToTarget();
    }


    public void saveIngReportDelay(ReportInfo info) {
        removeMessages(MESSAGE_REPORT_ON_SAVE_ING_DELAY);
        // Debounce: each call resets a 30 s timer. With calls every 10 s nothing is saved until 30
        // s after the last call, and then only the latest info.
        sendMessageDelayed(Message.obtain(
                this, MESSAGE_REPORT_ON_SAVE_ING_DELAY, info), 30000);
    }


    /**
     * Saves now, and cancels any pending delayed save so that it does not run afterwards.
     */
    public void saveIngReport(ReportInfo info) {
        removeMessages(MESSAGE_REPORT_ON_SAVE_ING_DELAY);
        Message.obtain(this, MESSAGE_REPORT_ON_SAVE_ING_DELAY, info).sendToTarget();
    }


    public void reportOnIng(ReportInfo info) {
        // Only the newest in-progress report stays queued; earlier ones not yet handled are
        // dropped.
        removeMessages(MESSAGE_REPORT_ON_ING);
        Message.obtain(this, MESSAGE_REPORT_ON_ING, info).sendToTarget();
    }

    private void toBound() {
        // Same skip rule as the thread pool, but the bound mode is kept on this instance because a
        // handler always runs on one looper thread.
        if (this.mode == boundToCpuMode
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
            // The mode is stored only on success, so a failed bind is retried at the next message.
            if (bound) {
                this.mode = boundToCpuMode;
                ThreadBoundRecord.bound(this.mode);
            }
        } catch (Throwable ignore) {
            LogUtil.w(this.getClass().getSimpleName(), ignore + "");

        }
    }

    @Override
    public void handleMessage(Message msg) {
        toBound();
        switch (msg.what) {
            case MESSAGE_PROGRESS:
                ((ItemTask) msg.obj).onProgress();
                break;
            case MESSAGE_FINISH:
                ((ItemTask) msg.obj).onFinish();
                break;
            case MESSAGE_ERROR:
                ((ItemTask) msg.obj).onError();
                break;
            case MESSAGE_CONCLUDE:
                ((FinishedTaskMerger) msg.obj).conclude();
                break;
            case MESSAGE_MODE_NC_RETRY:
            case MESSAGE_MODE_RETRY:
                ((ItemTask) msg.obj).modeRestart(MESSAGE_MODE_NC_RETRY == msg.what);
                break;
            case MESSAGE_RETRY:
                ((ItemTask) msg.obj).restart();
                break;
            case MESSAGE_NETWORK_LOST:
                ((ItemTask) msg.obj).onNetworkLost();
                break;
            case MESSAGE_SPACE_NOT_ENOUGH:
                ((ItemTask) msg.obj).onSpaceNotEnough();
                break;
            case MESSAGE_REPORT_ON_START:
                new ReportTask((ReportInfo) msg.obj).postOnStart();
                break;
            case MESSAGE_REPORT_ON_END:
                // Cleared again here because a save or in-progress message may have been queued
                // after reportOnEnd posted this one.
                removeMessages(MESSAGE_REPORT_ON_SAVE_ING_DELAY);
                removeMessages(MESSAGE_REPORT_ON_ING);
                new ReportTask((ReportInfo) msg.obj).postOnEnd();
                break;

            case MESSAGE_REPORT_ON_SAVE_ING_DELAY:
                ((ReportInfo) msg.obj).saveSelf();
                break;
            case MESSAGE_REPORT_ON_ING:
                removeMessages(MESSAGE_REPORT_ON_SAVE_ING_DELAY);
                new ReportTask((ReportInfo) msg.obj).postOnIng();
                break;
            default:
                break;
        }
        // Callbacks run after the built-in handling, on this handler's thread, for every message,
        // including unknown codes.
        if (null != callbackSet) {
            for (Callback callback : callbackSet) {
                if (null != callback)
                    callback.handleMessage(msg);
            }
        }
    }
}
