package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Runs a query task again and again, intervalMs after each answer, until onPollResult says the
 * answer is final, stop() is called, the activity finishes or the timeout (if set) runs out.
 */
public abstract class PollingWidget {
    private final Activity activity;
    private long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeoutMs;
    private long startTime;
    private int round;
    private boolean running;

    public PollingWidget(Activity activity, long intervalMs) {
        this.activity = activity;
        this.intervalMs = Math.max(0, intervalMs);
    }

    /** The query of one round; it reports to the callback given. */
    public abstract Task createTask(TaskCallback callback);

    /** True when the answer is final: polling stops. */
    public abstract boolean onPollResult(Object result);

    /** A failed round: polling stops on errors that need a new login, else goes on. */
    public void onPollError(TaskCallback.TaskError error, String detail) {
        if (error != null && error.requiresRelogin()) {
            stop();
        }
    }

    /** Polling ran past the timeout without a final answer. */
    public void onTimeout() {
    }

    /** stop() ended the polling. */
    public void onStop() {
    }

    /** The wait before the next round, from the next round on. */
    public void setPollInterval(long intervalMs) {
        this.intervalMs = Math.max(0, intervalMs);
    }

    /** 0 or less: no timeout. Read when a round ends. */
    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.elapsedRealtime();
        poll(++round);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        round++;
        handler.removeCallbacksAndMessages(null);
        onStop();
    }

    private void poll(final int current) {
        if (!isCurrent(current)) {
            return;
        }
        createTask(new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!isCurrent(current)) {
                    return;
                }
                if (onPollResult(result)) {
                    running = false;
                    round++;
                } else {
                    next(current);
                }
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                if (!isCurrent(current)) {
                    return;
                }
                onPollError(error, message);
                next(current);
            }
        }).execute();
    }

    private void next(final int current) {
        if (!isCurrent(current)) {
            return;
        }
        if (timeoutMs > 0 && SystemClock.elapsedRealtime() - startTime >= timeoutMs) {
            running = false;
            round++;
            onTimeout();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                poll(current);
            }
        }, intervalMs);
    }

    private boolean isCurrent(int current) {
        if (running && (activity == null || activity.isFinishing())) {
            running = false;
            round++;
        }
        return running && current == round;
    }
}
