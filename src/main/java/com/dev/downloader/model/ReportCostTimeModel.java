/*
 * Derives the file counts and times for a report from the ReportInfo's GroupTask. Append-mode
 * groups use the append counters and segment timing, and other groups use the finish/fail counters
 * and the total time.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.utils.TimeRecordUtil;

public class ReportCostTimeModel {

    private final ReportInfo reportInfo;

    ReportCostTimeModel(final ReportInfo ref) {
        reportInfo = ref;
    }

    int[] getFilesCnt() {
        return reportInfo.groupTask.base.appendmode ? getAppendFilesCnt() : getNormalFilesCnt();
    }

    /**
     * Succeeded = finished - failed, and the second value subtracts files that passed the local
     * check: 10 finished, 2 failed and 3 checked give {8, 5}.
     */
    int[] getNormalFilesCnt() {
        GroupTask gt = reportInfo.groupTask;
        int task_success = gt.finishCnt.get() - gt.failCnt.get();
        return new int[]{
                task_success,
                task_success - this.reportInfo.localCheckCnt
        };
    }

    int[] getAppendFilesCnt() {
        int task_success = reportInfo.groupTask.sucCnt.get();
        return new int[]{
                task_success,
                (task_success - this.reportInfo.localCheckCnt)
        };
    }

    long[] getCost() {
        return reportInfo.groupTask.base.appendmode ? getAppendModeCost() : getNormalModeCost();
    }

    /**
     * Falls back to the timer when timeConsumed is unset. Net time is total minus local check
     * time, or 0 when there was no check: 5000 ms with 1200 ms of checks gives {5000, 3800}. Both
     * values are clamped at 0.
     */
    long[] getNormalModeCost() {
        GroupTask gt = reportInfo.groupTask;

        long timeConsume = gt.timeConsumed;
        if (0 >= timeConsume) {
            timeConsume = TimeRecordUtil.getConsumedMilSec(gt, false);
        }

        long checkTime = Math.max(reportInfo.localCheckTime, 0);

        long netTime = 0 == checkTime ? 0 : (timeConsume - checkTime);

        return new long[]{
                Math.max(0, timeConsume),
                Math.max(0, netTime)
        };
    }

    /**
     * Segment time plus the elapsed time of the appended tasks. Both slots hold the same value.
     */
    long[] getAppendModeCost() {
        long cost = reportInfo.appendSegmentTime + TimeRecordUtil.getConsumedMilSec(reportInfo.groupTask.appendedItemTasks, false);

        return new long[]{Math.max(0, cost), Math.max(0, cost)};
    }
}
