/*
 * Shows the tip float with a fixed 899-second countdown once FinalTickTask fires.
 */
package com.netease.mpay.aas.origin;

class FinalTickStep implements Runnable {

    final FinalTickTask tick;

    public FinalTickStep(FinalTickTask tick) {
        this.tick = tick;
    }

    @Override
    public void run() {
        TimingTask.runCountdown(tick.timingTask, 899);
    }
}
