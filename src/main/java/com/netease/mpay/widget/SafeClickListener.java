package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that drops a click coming within 500 ms of the one it handled last. */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClick = -INTERVAL_MS;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onSafeClick(v);
    }

    public SafeClickListener toListener() {
        return this;
    }

    public SafeClickListener build() {
        return this;
    }

    public SafeClickListener create() {
        return this;
    }
}
