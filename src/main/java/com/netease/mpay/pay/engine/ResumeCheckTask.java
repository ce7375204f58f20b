/*
 * Timer task run one second after a resume. Only if the activity is still resumed does it set the
 * engine's resumed flag, one of the conditions for a polling round to send a request.
 */
package com.netease.mpay.pay.engine;

import com.netease.mpay.Logger2;

import java.util.TimerTask;

class ResumeCheckTask extends TimerTask {
    final LifecycleResumeObserver observer;

    public ResumeCheckTask(LifecycleResumeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (LifecycleResumeObserver.checkResumed(observer)) {
            Logger2.debug("PollOrderResultEngine onResume 1s later check passed");
            PollOrderResultEngine.setResumed(observer.engine, true);
        }
    }

}
