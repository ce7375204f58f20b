/*
 * Timer task for responses with under 900 seconds left, carrying that left time. Unless the
 * activity is null, it posts TickStep to the UI thread.
 */
package com.netease.mpay.aas.origin;

class TickTask implements Runnable {

    final TimingTask timingTask;
    final long seconds;

    public TickTask(TimingTask timing, long time) {
        timingTask = timing;
        seconds = time;
    }

    @Override
    public void run() {
        if (AntiAddiction.getActivityStatic(timingTask.addiction) == null) {
            return;
        }
        AntiAddiction.getActivityStatic(timingTask.addiction).runOnUiThread(new TickStep(this));
    }
}
