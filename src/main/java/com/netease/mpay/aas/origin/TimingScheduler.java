package com.netease.mpay.aas.origin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;

/**
 * Runs the anti-addiction timers on the main thread. Delays are in seconds; each timer has a tag
 * by which it is cancelled, and with replace a new timer drops the ones under its tag.
 */
public class TimingScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Object> tokens = new HashMap<>();

    public synchronized void schedule(Runnable task, long delaySeconds, String tag, boolean replace) {
        if (replace) {
            cancel(tag);
        }
        handler.postAtTime(task, token(tag), SystemClock.uptimeMillis() + delaySeconds * 1000);
    }

    /**
     * Runs the task every periodSeconds, the first time one period from now.
     */
    public synchronized void scheduleRepeat(final Runnable task, final long periodSeconds, String tag, boolean replace) {
        if (replace) {
            cancel(tag);
        }
        final Object token = token(tag);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                handler.postAtTime(this, token, SystemClock.uptimeMillis() + periodSeconds * 1000);
                task.run();
            }
        }, token, SystemClock.uptimeMillis() + periodSeconds * 1000);
    }

    public synchronized void cancel(String tag) {
        Object token = tokens.remove(tag);
        if (token != null) {
            handler.removeCallbacksAndMessages(token);
        }
    }

    public synchronized void cancelAll() {
        for (Object token : tokens.values()) {
            handler.removeCallbacksAndMessages(token);
        }
        tokens.clear();
    }

    private Object token(String tag) {
        Object token = tokens.get(tag);
        if (token == null) {
            token = new Object();
            tokens.put(tag, token);
        }
        return token;
    }
}
