/*
 * Follows the engine's activity lifecycle to gate polling. A pause clears the engine's resumed
 * flag at once. A resume sets the flag again only after a one-second timer confirms the activity
 * is still resumed, and it also triggers one result query after 200 ms. Destroy stops polling.
 */
package com.netease.mpay.pay.engine;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.Logger2;

import java.util.Timer;

/**
 * 对Activity生命周期观察
 */
class LifecycleResumeObserver implements LifecycleEventObserver {

    final PollOrderResultEngine engine;

    /**
     * Holds the pending one-second confirmation. Resume cancels any earlier timer before starting
     * a new one, and pause cancels it, so a quick resume followed by a pause cannot mark the
     * engine resumed.
     */
    private Timer resumeTimer;

    public LifecycleResumeObserver(PollOrderResultEngine engine) {
        this.engine = engine;
    }

    public static boolean checkResumed(LifecycleResumeObserver observer) {
        return observer.isLifecycleResumed();
    }

    private boolean isLifecycleResumed() {
        // Reads the activity's current lifecycle state rather than the engine's flag, so the
        // delayed checks see any pause that happened after they were scheduled.
        return PollOrderResultEngine.getActivity(engine).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            handleResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            handlePause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            handleDestroy();
        }
    }

    private void handleDestroy() {
        Logger2.debug("PollOrderResultEngine onDestroy");
        this.engine.stopPollOrderResult();
    }

    private void handlePause() {
        Logger2.debug("PollOrderResultEngine onPause");
        PollOrderResultEngine.setResumed(this.engine, false);
        cancelResumeTimer();
    }

    private void handleResume() {
        Logger2.debug("PollOrderResultEngine onResume");
        // 1秒后再次确认resume状态，才允许轮询
        cancelResumeTimer();
        startResumeTimer();

        // 延迟200毫秒后再次检查状态
        new Handler().postDelayed(new ResumeCheckRunnable(this), 200);
    }

    private void cancelResumeTimer() {
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }
    }

    private void startResumeTimer() {
        resumeTimer = new Timer();
        resumeTimer.schedule(new ResumeCheckTask(this), 1000);
    }

}
