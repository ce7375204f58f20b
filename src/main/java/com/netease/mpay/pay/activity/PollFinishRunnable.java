/*
 * Ends polling at the deadline when a full interval would go past it, by calling finishPolling.
 */
package com.netease.mpay.pay.activity;

class PollFinishRunnable implements Runnable {

    final PollCallback pollCallback;

    public PollFinishRunnable(PollCallback pollCallback) {
        this.pollCallback = pollCallback;
    }

    @Override
    public void run() {
        pollCallback.finishPolling();
    }
}
