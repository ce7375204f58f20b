/*
 * Runs the next status query on the page with the callback's own interval and deadline, so retries
 * never push the deadline back.
 */
package com.netease.mpay.pay.activity;

class PollAgainRunnable implements Runnable {

    final PollCallback pollCallback;

    public PollAgainRunnable(PollCallback pollCallback) {
        this.pollCallback = pollCallback;
    }

    @Override
    public void run() {
        pollCallback.page.queryPayResult(pollCallback.interval, pollCallback.deadline);
    }
}
