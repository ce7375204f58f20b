package com.netease.mpay.aas.origin;

class DelayedLeftTimeTask implements Runnable {

    final LeftTimeTask leftTimeTask;
    final long leftTime;
    final long startTime;

    public DelayedLeftTimeTask(LeftTimeTask arg1, long arg2, long arg4) {
        leftTimeTask = arg1;
        leftTime = arg2;
        startTime = arg4;
    }

    @Override
    public void run() {
        // Stops updating once the activity is finishing or destroyed. The view is only touched on
        // the UI thread.
        if (AntiAddiction.ActivityUtils.isActivityGone(AntiAddiction.getActivityStatic(leftTimeTask.addiction))) {
            return;
        }
        AntiAddiction.getActivityStatic(leftTimeTask.addiction).runOnUiThread(new ElapsedLeftTimeStep(this));
    }
}
