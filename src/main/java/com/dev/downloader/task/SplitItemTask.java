/*
 * Divides one item download into parallel split tasks and funnels their callbacks into the parent
 * task. split cuts the parent's DownFile into splitCount parts and gives every part one shared
 * StateCallback. That callback sums the parts' byte counts into the parent, merges the parts once
 * the last one finishes, and turns the first split error into a single parent error. It reads
 * itemTask.tasks, so it relies on that field holding the returned splits before they report.
 */
package com.dev.downloader.task;

import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.io.MergeSplitsIo;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplitItemTask extends ItemTask {

    private static final String TAG = SplitItemTask.class.getSimpleName();

    public static SplitItemTask[] split(final ItemTask itemTask, int splitCount, long splitPartialPatchFlag) {
        SplitItemTask[] splitItemTasks = new SplitItemTask[splitCount];

        DownFile[] splits = itemTask.downFile.split(splitCount, splitPartialPatchFlag);
        LogUtil.i(TAG, itemTask.downFile + " splited to " + Arrays.toString(splits));

        final StateCallback splitStateCallback = new StateCallback() {

            private volatile long localSize;
            private volatile long localTransfer;
            private final AtomicBoolean didOnErrorOnce = new AtomicBoolean(false);

            // Recomputes the totals from all splits on each call rather than tracking deltas, so
            // the parent's counts match the sum at that moment.
            private void calculate() {
                long size = 0;
                long transfer = 0;
                for (SplitItemTask task : itemTask.tasks) {
                    size += task.bytesRead;
                    transfer += task.bytesTransfer;
                }
                localSize = size;
                localTransfer = transfer;
            }

            @Override
            public void onProgress() {
                if (null == itemTask.callback) return;
                calculate();
                itemTask.bytesRead = localSize;
                itemTask.bytesTransfer = localTransfer;
                // The parent total is filled in lazily from the split totals while it is still
                // unknown (zero or less). Example: splits of 40 and 60 bytes give 100.
                if (0 >= itemTask.bytesTotal) {
                    long sum = 0;
                    for (SplitItemTask splitItemTask : itemTask.tasks) {
                        sum += splitItemTask.bytesTotal;
                    }
                    itemTask.bytesTotal = sum;
                }
                itemTask.callback.onProgress();
            }

            @Override
            public void onJobStart() {
            }

            @Override
            public void onLocalCheck() {
                // do nothing
            }

            @Override
            public void onRequestStart() {
                // do nothing
            }

            @Override
            public void onFinish(ItemTask task) {
                // The parent keeps the HTTP code of whichever split finished last.
                itemTask.httpCode = task.httpCode;
                calculate();
                itemTask.bytesRead = localSize;
                itemTask.bytesTransfer = localTransfer;
                // Only the call that brings the finish count up to the number of splits goes on to
                // merge. With 3 splits, the first two finishes just update counts and the third
                // merges. The merged file then passes through the DownFile io. After that the
                // parent either finishes, restarts in retry mode with its splits discarded, or
                // errors.
                if (itemTask.tasksCnt.incrementAndGet() == itemTask.tasks.length) {
                    itemTask.finishState = new MergeSplitsIo(itemTask).process();
                    if (ErrorState.Success == itemTask.finishState) {
                        itemTask.finishState = IoFactory.newDownFileIo(itemTask).process();
                    }
                    if (itemTask.finishState == ErrorState.Success) {
                        Worker.getWorkerInstance().onFinish(itemTask);
                    } else {
                        if (DownloadTypeUtil.hasRetryMode(itemTask.downFile)) {
                            itemTask.tasks = null;
                            Worker.getWorkerInstance().modeRetry(itemTask, false);
                        } else {
                            Worker.getWorkerInstance().onError(itemTask);
                        }
                    }
                }
            }

            @Override
            public void onError(ItemTask task, ErrorState errorState) {
                calculate();
                itemTask.bytesRead = localSize;
                itemTask.bytesTransfer = localTransfer;
                // Only the first error in this split set acts. The other splits are cancelled,
                // every split's temp file is deleted, and the parent is marked with state 100 and
                // its error. The parent's onError is then called directly rather than through
                // Worker. Later errors from splits still running are only logged.
                if (!didOnErrorOnce.getAndSet(true)) {
                    for (SplitItemTask splitItemTask : itemTask.tasks) {
                        if (splitItemTask != task) splitItemTask.cancel();
                        splitItemTask.downFile.tryDeleteTmp();
                    }
                    itemTask.httpCode = task.httpCode;
                    // error state
                    itemTask.state = 100;
                    itemTask.finishState = errorState;
                    itemTask.onError();
                } else {
                    LogUtil.i(TAG, "only one split item error should callback");
                }
            }

            // state 12: the parent task has already finished
            @Override
            public void onNetworkLost() {
                if (null != itemTask.callback
                        && 12 != itemTask.state) {
                    itemTask.callback.onNetworkLost();
                }
            }

            @Override
            public void onDownloadRetry(short downloadRetryCount) {
                if (null != itemTask.callback
                        && 12 != itemTask.state) {
                    itemTask.callback.onDownloadRetry(downloadRetryCount);
                }
            }

            @Override
            public void onSpaceNotEnough() {
                if (null != itemTask.callback
                        && 12 != itemTask.state) {
                    itemTask.callback.onSpaceNotEnough();
                }
            }
        };

        // Each split is built on the parent's group and shares its group report and the one
        // callback above.
        for (int i = 0; i < splitCount; i++) {
            splitItemTasks[i] = new SplitItemTask(splits[i], itemTask.groupRef.get());
            splitItemTasks[i].setCallback(splitStateCallback);
            splitItemTasks[i].groupReport = itemTask.groupReport;
        }

        return splitItemTasks;
    }

    public SplitItemTask(DownFile downFile, GroupTask groupTask) {
        super(downFile, groupTask);
    }
}
