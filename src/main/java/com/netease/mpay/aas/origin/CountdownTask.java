/*
 * One timer tick of the countdown dialog. It measures real elapsed time with elapsedRealtime, so
 * drift in Timer scheduling does not skew the count. It subtracts whole seconds from the dialog's
 * remaining time, then posts a UiUpdateRunnable to the activity's UI thread.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;
import android.widget.TextView;

import com.netease.mpay.widget.ViewUtils;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final CountdownDialog dialog;
    /**
     * Measured from when the task is constructed, so the first tick subtracts the initial delay as
     * well.
     */
    long lastTickTime = SystemClock.elapsedRealtime();
    final TextView view;

    public CountdownTask(CountdownDialog dialog, TextView view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void run() {
        if (ViewUtils.isFinishing(CountdownDialog.getActivity(dialog))) {
            return;
        }
        // Integer division: 10.9 s elapsed subtracts 10, and resetting lastTickTime just after
        // drops the 0.9 s.
        CountdownDialog.reduceRemaining(dialog, (SystemClock.elapsedRealtime() - lastTickTime) / 1000);
        lastTickTime = SystemClock.elapsedRealtime();

        CountdownDialog.getActivity(dialog).runOnUiThread(new UiUpdateRunnable(this));
    }
}
