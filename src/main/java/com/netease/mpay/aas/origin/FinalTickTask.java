/*
 * Timer task for responses with at least 900 seconds left. Unless the activity is null, it posts
 * FinalTickStep to the UI thread.
 */
package com.netease.mpay.aas.origin;

class FinalTickTask implements Runnable {

    final TimingTask timingTask;

    public FinalTickTask(TimingTask timing) {
        timingTask = timing;
    }

    @Override
    public void run() {
        if (AntiAddiction.getActivityStatic(timingTask.addiction) == null) {
            return;
        }
        AntiAddiction.getActivityStatic(timingTask.addiction).runOnUiThread(new FinalTickStep(this));
    }
}
