/*
 * Repeating task that LeftTimeTask schedules every 3 seconds. It keeps the starting left time and
 * start timestamp, and while the activity is alive it posts ElapsedLeftTimeStep to the UI thread.
 */
package com.netease.mpay.aas.origin;

class DelayedLeftTimeTask implements Runnable {

    final LeftTimeTask leftTimeTask;
    final long leftTime;
    final long startTime;

    public DelayedLeftTimeTask(LeftTimeTask leftTimeTask, long leftTime, long startTime) {
        this.leftTimeTask = leftTimeTask;
        this.leftTime = leftTime;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        if (AntiAddiction.ActivityUtils.isActivityGone(AntiAddiction.getActivityStatic(leftTimeTask.addiction))) {
            return;
        }
        AntiAddiction.getActivityStatic(leftTimeTask.addiction).runOnUiThread(new ElapsedLeftTimeStep(this));
    }
}
