package com.netease.mpay.aas.origin;

import android.os.SystemClock;

/**
 * The clock of the entered role: seconds online since the last report, and the play time left as
 * the server last gave it, counted down since.
 */
public class TimeManager {
    private static final TimeManager INSTANCE = new TimeManager();

    private long onlineBase;
    private long onlineSince = SystemClock.elapsedRealtime();
    private long leftTime = -1;
    private long leftSince;

    public interface Callback {
        void onDot(int minutes, long onlineTime);
    }

    public static TimeManager getInstance() {
        return INSTANCE;
    }

    public synchronized long getOnlineTime() {
        return onlineBase + (SystemClock.elapsedRealtime() - onlineSince) / 1000;
    }

    public synchronized void setOnlineTime(long seconds) {
        onlineBase = seconds;
        onlineSince = SystemClock.elapsedRealtime();
    }

    public synchronized void resetTiming() {
        setOnlineTime(0);
    }

    public synchronized void setLeftTime(long seconds) {
        leftTime = seconds;
        leftSince = SystemClock.elapsedRealtime();
    }

    /**
     * -1 until the server has given a left time; never below 0 after that.
     */
    public synchronized long getLeftTime() {
        if (leftTime < 0) {
            return -1;
        }
        return Math.max(0, leftTime - (SystemClock.elapsedRealtime() - leftSince) / 1000);
    }
}
