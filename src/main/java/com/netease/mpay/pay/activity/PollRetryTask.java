/*
 * Runnable that ResultPoller posts after one interval; it starts the next status query with that
 * poller's interval and deadline.
 */
package com.netease.mpay.pay.activity;

class PollRetryTask implements Runnable
{
    final ResultPoller poller;

    public PollRetryTask(ResultPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        PayResultActivity.pollResult(poller.page, poller.interval, poller.deadline);
    }
}
