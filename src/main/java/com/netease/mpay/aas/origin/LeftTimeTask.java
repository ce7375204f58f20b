/*
 * Shows the countdown float with the response's left time and records a monotonic start time. It
 * then schedules DelayedLeftTimeTask every 3 seconds under key "3", so each update is computed
 * from elapsed time rather than counted down step by step.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;

class LeftTimeTask implements Runnable {

    final AntiAddiction addiction;
    final com.netease.mpay.aas.origin.net.TimingResponse response;

    public LeftTimeTask(AntiAddiction module, com.netease.mpay.aas.origin.net.TimingResponse response) {
        addiction = module;
        this.response = response;
    }

    @Override
    public void run() {
        long leftTime = response.leftTime;
        // elapsedRealtime keeps counting during device sleep and does not change with the wall
        // clock.
        long startTime = SystemClock.elapsedRealtime();
        AntiAddiction.getCountdownFloat(addiction).show(leftTime);
        AntiAddiction.getTimingHandler(addiction).scheduleRepeat(new DelayedLeftTimeTask(this, leftTime, startTime), 3, "3", true);
    }
}
