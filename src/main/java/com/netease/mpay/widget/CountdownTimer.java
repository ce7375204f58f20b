package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts down on a text view from a number of seconds, one step every stepSeconds, showing the
 * seconds left as "Ns", and calls the listener when it reaches 0.
 */
public class CountdownTimer {
    public interface OnFinishListener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final TextView textView;
    private final int totalSeconds;
    private final int stepSeconds;
    private final OnFinishListener listener;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (activity.isFinishing()) {
                return;
            }
            remaining -= stepSeconds;
            if (remaining <= 0) {
                listener.onFinish();
            } else {
                show();
                handler.postDelayed(this, stepSeconds * 1000L);
            }
        }
    };

    public CountdownTimer(Activity activity, TextView textView, int totalSeconds, int stepSeconds, OnFinishListener listener) {
        this.activity = activity;
        this.textView = textView;
        this.totalSeconds = totalSeconds;
        this.stepSeconds = Math.max(1, stepSeconds);
        this.listener = listener;
    }

    /** Starts again from the full count. */
    public void start() {
        handler.removeCallbacks(tick);
        remaining = totalSeconds;
        show();
        handler.postDelayed(tick, stepSeconds * 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        textView.setText(remaining + "s");
    }
}
