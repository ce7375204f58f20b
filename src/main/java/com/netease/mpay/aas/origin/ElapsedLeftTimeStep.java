/*
 * Recomputes the countdown float's value from the time elapsed since LeftTimeTask started, on the
 * UI thread.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;

class ElapsedLeftTimeStep implements Runnable {

    final DelayedLeftTimeTask delayed;

    public ElapsedLeftTimeStep(DelayedLeftTimeTask delayed) {
        this.delayed = delayed;
    }

    @Override
    public void run() {
        long startLeftTime = delayed.leftTime;
        long l = SystemClock.elapsedRealtime() - delayed.startTime;

        // Partial seconds are dropped, and the result never goes below 0. For example, 600 seconds
        // left with 7500 ms elapsed gives 600 - 7 = 593.
        long leftTime = startLeftTime - (l / 1000);
        if (leftTime <= 0) {
            leftTime = 0;
        }
        AntiAddiction.getCountdownFloat(delayed.leftTimeTask.addiction).updateLeftTime(leftTime);
    }
}
