package com.netease.mpay.aas.origin;

class TickStep implements Runnable {

    final TickTask tick;

    public TickStep(TickTask arg1) {
        tick = arg1;
    }

    @Override
    public void run() {
        // Subtracts the 5 seconds already waited before showing.
        TimingTask.runCountdown(tick.timingTask, tick.seconds - 5);
    }
}
