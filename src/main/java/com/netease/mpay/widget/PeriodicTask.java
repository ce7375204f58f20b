/*
 * Runs onTick repeatedly on the looper of the constructing thread. The first run is posted at
 * construction, and each tick reschedules itself getIntervalMs later until shouldStop returns
 * true, which ends the chain for good.
 */
package com.netease.mpay.widget;

import android.os.Handler;

public abstract class PeriodicTask {

    public PeriodicTask() {
        final Handler handler = new Handler();
        // The one-element array lets the anonymous Runnable refer to itself when rescheduling.
        final Runnable[] heartbeat = new Runnable[1];
        handler.post(heartbeat[0] = new Runnable() {
            @Override
            public void run() {
                if(shouldStop()) {
                    return;
                }

                onTick();

                handler.postDelayed(heartbeat[0], getIntervalMs());
            }
        });
    }

    abstract public void onTick();
    abstract public long getIntervalMs();
    abstract public boolean shouldStop();
}
