/*
 * Shows the tip float with the remaining time minus the 5 seconds TickTask waited. For example,
 * 600 seconds left shows 595.
 */
package com.netease.mpay.aas.origin;

class TickStep implements Runnable {

    final TickTask tick;

    public TickStep(TickTask tick) {
        this.tick = tick;
    }

    @Override
    public void run() {
        TimingTask.runCountdown(tick.timingTask, tick.seconds - 5);
    }
}
