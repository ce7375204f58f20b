/*
 * Runs 200 ms after a resume. If the activity is still resumed, it triggers one immediate result
 * query through the engine; otherwise it does nothing.
 */
package com.netease.mpay.pay.engine;

import com.netease.mpay.Logger2;

class ResumeCheckRunnable implements Runnable {

    final LifecycleResumeObserver observer;

    public ResumeCheckRunnable(LifecycleResumeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (!LifecycleResumeObserver.checkResumed(observer)) {
            Logger2.debug("PollOrderResultEngine check mIsActivityResumed false, queryOrderResult ignored");
            return;
        }
        // 当前是RESUME状态，做一次查询
        observer.engine.queryOrderResult();
    }

}
