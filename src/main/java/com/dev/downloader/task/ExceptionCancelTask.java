/*
 * Cancels a GroupTask's item downloads after an error, choosing the path by the group's
 * appendmode. In normal mode every item task is cancelled and marked with the error, the counters
 * are set as if all had finished, and the finish callback fires. In append mode only the appended
 * tasks are cancelled. Depending on the error, the whole group then finishes or only the current
 * segment ends. State 12 is set on cancellation and checked first, so a repeated call does
 * nothing.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;

import java.util.Iterator;

public class ExceptionCancelTask {
    private final static String TAG = "ExceptionCancelTask";
    private final GroupTask groupTask;
    private final GroupTask.StatePlusCallback stateCallback;

    ExceptionCancelTask(GroupTask groupTask, GroupTask.StatePlusCallback stateCallback) {
        this.groupTask = groupTask;
        this.stateCallback = stateCallback;
    }
    void cancelForException(ErrorState ex, ErrorState error) {
        if (!groupTask.base.appendmode) {
            normalCancelForException(ex, error);
        }else {
            appendCancelForException(ex, error);
        }
    }

    void normalCancelForException(ErrorState ex, ErrorState error) {
        // Runs only once, for a non-empty task list and a state other than 12.
        if (null != groupTask.itemTasks && groupTask.itemTasks.size() > 0 && 12 != groupTask.state) {
            groupTask.state = 12;
            final Iterator<ItemTask> iterator = groupTask.itemTasks.iterator();
            while (iterator.hasNext()) {
                final ItemTask itemTask = iterator.next();
                itemTask.cancel();
                itemTask.finishState = error;
            }
            // With 10 tasks of which 7 succeeded, failCnt becomes 3 and finishCnt 10.
            groupTask.failCnt.set(groupTask.itemTasks.size() - groupTask.sucCnt.get());
            groupTask.finishCnt.set(groupTask.itemTasks.size());
            if (null != stateCallback) {
                stateCallback.callbackAdapter.cbFinish(null, ex);
                groupTask.taskDone();
            }
        }
    }

    void appendCancelForException(ErrorState ex, ErrorState error) {
        if (12 == groupTask.state) {
            return;
        }

        // Successes are counted before finishState is overwritten. With 5 appended tasks and 2
        // successes, failCnt grows by 3, added to the earlier segments' count.
        if (null != groupTask.appendedItemTasks && groupTask.appendedItemTasks.size() > 0) {
            groupTask.state = 12;
            int sucCnt = 0;
            final Iterator<ItemTask> appendIterator = groupTask.appendedItemTasks.iterator();
            while (appendIterator.hasNext()) {
                final ItemTask appendTask = appendIterator.next();
                if (ErrorState.Success == appendTask.finishState) {
                    sucCnt++;
                }
                appendTask.cancel();
                appendTask.finishState = error;
            }
            groupTask.failCnt.addAndGet(groupTask.appendedItemTasks.size() - sucCnt);
        }

        // SpaceNotEnough ends the whole group with ex, and LinkError reports
        // AppendCancelForNetwork and ends only the segment. Any other error fires no callback.
        if (null != stateCallback) {
            switch (error) {
                case SpaceNotEnough:
                    stateCallback.callbackAdapter.cbFinish(null, ex);
                    groupTask.taskDone();
                    break;
                case LinkError:
                    stateCallback.callbackAdapter.cbFinish(null, ErrorState.AppendCancelForNetwork);
                    groupTask.onSegmentEnd();
                    break;
            }
        }
    }
}
