/*
 * Shared base for the classes that consume an HTTP response body for an ItemTask. Subclasses call
 * onStart, then onProgress while reading, then onEnd. onProgress applies speed regulation,
 * throttles progress callbacks to the Worker, feeds the speed record for patch files, and then
 * tries to bind the thread to the CPU mode held in the static boundToCpuMode. handleException
 * turns a read or write failure into an error log entry and the task's finishState.
 */
package com.dev.downloader.io;

import com.dev.downloader.callback.ResponseIoCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.SpeedRegulator2;
import com.dev.downloader.model.SpeedStatistics;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.netease.ntunisdk.cpubound.CpuBound;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okhttp3.internal.http2.StreamResetException;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class AbstractResponseIo implements ResponseIoCallback {
    private static final long DEFAULT_PROGRESS_INTERVAL = 500;
    /**
     * Shared by all instances; toBound compares each instance's recorded mode against it, so a
     * change takes effect on the next progress call.
     */
    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;

    private long pre = 0;
    protected final ItemTask ref;
    protected SpeedStatistics.SpeedRecord speedRecord;
    private final boolean shouldRegulate;
    private final SpeedRegulator2 regulator;
    private GlobalOptions.Mode mode;

    /**
     * Byte count passed to the regulator and the speed record; onStart resets it to zero for patch
     * files.
     */
    protected long bytesCalculate = 0;

    AbstractResponseIo(ItemTask itemTask) {
        ref = itemTask;
        shouldRegulate = !ref.downFile.isListType();
        regulator = new SpeedRegulator2(itemTask);
        // Mode read from ThreadBoundRecord at construction; toBound skips binding while it already
        // equals boundToCpuMode.
        mode = ThreadBoundRecord.get();
    }

    protected void onProgress() {
        onProgress(false);
    }

    protected void onProgress(boolean force) {
        if (shouldRegulate) {
            regulator.regulate(bytesCalculate);
        }

        boolean progressing = true;
        // Non-forced calls notify only when callbackInterval is positive and more than 500 ms have
        // passed. With pre=1000, a call at 1400 is skipped and a call at 1501 notifies and sets
        // pre to 1501; since pre starts at 0, the first call passes. Forced calls always notify
        // and leave pre unchanged.
        if (!force) {
            // 最连续两次进度通知间隔不小于500ms
            long now = System.currentTimeMillis();
            progressing = ref != null && ref.downFile.base.callbackInterval > 0 && (now - pre > DEFAULT_PROGRESS_INTERVAL);
            if (progressing) {
                Worker.getWorkerInstance().onProgress(ref);
                pre = now;
                onUpdate();
            }
        } else {
            Worker.getWorkerInstance().onProgress(ref);
            onUpdate();
        }
        toBound();
    }

    /**
     * Only patch files keep a speed record; if onStart has not created one, the update is skipped
     * and logged.
     */
    private void onUpdate() {
        if (!ref.downFile.isPatchType()) {
            return;
        }

        if (null != speedRecord) {
            speedRecord.update(bytesCalculate);
        } else {
            LogUtil.i(getClass().getSimpleName(), "no speed record - 1");
        }
    }

    protected void onStart(Response response) {
        if (!ref.downFile.isPatchType()) {
            return;
        }

        // The counter restarts at zero so the record registered below, keyed by the response host,
        // measures only this response.
        bytesCalculate = 0;
        HttpUrl url = response.request().url();
        speedRecord = new SpeedStatistics.SpeedRecord(url.host(), ref);
        SpeedStatistics.register(speedRecord);
    }

    protected void onEnd() {
        if (!ref.downFile.isPatchType()) {
            return;
        }
        if (null != speedRecord) {
            speedRecord.update(bytesCalculate);
            SpeedStatistics.update(speedRecord);
        } else {
            LogUtil.e(getClass().getSimpleName(), "no speed record - 2");
        }
    }

    protected void toBound() {
        // Nothing to do when this instance already holds the wanted mode, or when binding is
        // switched off with None.
        if (mode == boundToCpuMode
                || GlobalOptions.Mode.None == boundToCpuMode) {
            return;
        }

        // Any Throwable from the CpuBound calls is only logged and leaves the mode unrecorded.
        try {
            boolean success = false;
            // Default counts as success without a binding call, so the mode is still recorded as
            // Default.
            if (GlobalOptions.Mode.Default == boundToCpuMode) {
                LogUtil.i(getClass().getSimpleName(), "Default, do nothing");
                success = true;
            } else if (GlobalOptions.Mode.Low == boundToCpuMode) {
                success = CpuBound.bindToLowerCpu();
                LogUtil.i(getClass().getSimpleName(), "bindToLowerCpu=" + success);
            } else {
                success = CpuBound.bindToHigherCpu();
                LogUtil.i(getClass().getSimpleName(), "bindToHigherCpu=" + success);
            }
            // Only a successful bind is recorded, locally and in ThreadBoundRecord, so a failed
            // bind is tried again on the next progress call.
            if (success) {
                // 记录
                mode = boundToCpuMode;
                ThreadBoundRecord.bound(mode);
            }
        } catch (Throwable e) {
            LogUtil.w(getClass().getSimpleName(), "" + e);
        }
    }

    protected void handleException(Exception e, Response response) {
        handleException(e, ref, response);
    }

    protected void handleException(Exception e, ItemTask task, Response response) {
        String tag = getClass().getSimpleName();
        // State 12 is handled quietly: only an info log, no exMsg entry and no change to
        // finishState. In every other state the response must be non-null, because its headers are
        // logged.
        if (12 == task.state) {
            LogUtil.i(tag, e + " ### " + task.downFile);
        } else {
            LogUtil.e(tag, e + " ### " + task.downFile);
            LogUtil.e(tag, "request headers:\n" + response.request().headers());
            LogUtil.e(tag, "response headers:\n" + response.headers());
            // Appends an entry of the form "#A-<unix seconds>#<exception class>:<message>" to the
            // task's exMsg.
            task.exMsg.append("#A").append("-").append(System.currentTimeMillis() / 1000)
                    .append("#").append(e.getClass().getSimpleName()).append(":").append(e.getMessage());
        }

        if (12 == task.state) {
            return;
        }
        // Stream resets and socket errors become WriteRetry while retry.writeRetry() allows it,
        // otherwise LinkError, and they also start a delayed network check for the task.
        if (e instanceof StreamResetException || e instanceof SocketException) {
            task.finishState = task.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.LinkError;

            // 如果是网络切换，需要异步检测可用网络并处理
            NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(task);
        } else if (e instanceof SocketTimeoutException) {
            task.finishState = ErrorState.ReadContentTimeout;
        } else if (e instanceof FileNotFoundException) {
            task.finishState = ErrorState.WriteFileError;
        } else {
            // Any other exception gets the same retry test but falls back to WriteFileError.
            task.finishState = task.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.WriteFileError;
        }
    }
}
