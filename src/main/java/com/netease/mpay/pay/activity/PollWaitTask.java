/*
 * Runnable that ResultPoller posts for the time left before the deadline; it applies the timeout
 * outcome without sending another query.
 */
package com.netease.mpay.pay.activity;

class PollWaitTask implements Runnable
{
    final ResultPoller poller;

    public PollWaitTask(ResultPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        ResultPoller.onTimeoutFor(poller);
    }
}
