package com.netease.mpay.aas.origin;

/**
 * Ticks while a reporting period runs: every interval it hands the role's online time to the
 * callback, which keeps a copy in the saved queue, so a crash loses at most one interval of play.
 * A period lasts duration seconds; setDuration starts a new one and stop ends it.
 */
public class TimingMonitor {
    private static final TimingMonitor INSTANCE = new TimingMonitor();

    private TimingScheduler scheduler;
    private long interval;
    private TimeManager.Callback callback;
    private String tag;
    private long duration;
    private long elapsed;

    public static TimingMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(TimingScheduler scheduler, long intervalSeconds, TimeManager.Callback callback, String tag) {
        stop();
        this.scheduler = scheduler;
        this.interval = intervalSeconds;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * The role's online time counts from here.
     */
    public synchronized void start(long durationSeconds) {
        TimeManager.getInstance().resetTiming();
        elapsed = 0;
        setDuration(durationSeconds);
    }

    public synchronized void setDuration(long durationSeconds) {
        duration = durationSeconds;
        if (scheduler == null) {
            return;
        }
        scheduler.scheduleRepeat(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, interval, tag, true);
    }

    public synchronized void setElapsed(long seconds) {
        elapsed = seconds;
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.cancel(tag);
        }
    }

    public synchronized void reset() {
        stop();
        duration = 0;
        elapsed = 0;
    }

    private synchronized void tick() {
        elapsed += interval;
        if (elapsed >= duration) {
            stop();
        }
        if (callback != null) {
            callback.onDot((int) (elapsed / 60), TimeManager.getInstance().getOnlineTime());
        }
    }
}
