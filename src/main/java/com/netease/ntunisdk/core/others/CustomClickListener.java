/*
 * Base click listener that drops clicks arriving within an interval of the last accepted one, 800
 * ms unless changed, then plays a sound and runs the subclass's onCustomClick. After
 * setUnShivering(), accepted clicks also pass through an OnUnShiveringClickListener, which adds
 * its own time gate and Activity check before dispatchClick reaches the same performClick path.
 * Setters return this for chaining.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

public abstract class CustomClickListener implements View.OnClickListener {
    private boolean unShiver = false;
    private int soundType = 1;
    private OnUnShiveringClickListener unShiveringListener;
    private long lastClickTime = 0;
    private long intervalMillis = 800L;

    public abstract void onCustomClick(View v);

    public CustomClickListener() {
    }

    public CustomClickListener setSoundType(int soundType) {
        this.soundType = soundType;
        return this;
    }

    public CustomClickListener setUnShivering() {
        return setUnShivering(800L);
    }

    public CustomClickListener setUnShivering(long millis) {
        this.unShiver = true;
        // Only 0 to 1000 ms is accepted. setUnShivering(1500) turns the mode on but keeps the
        // previous interval.
        if (millis >= 0 && millis <= 1000L) {
            intervalMillis = millis;
        }

        unShiveringListener =
                new OnUnShiveringClickListener() {
                    @Override
                    public void onUnShiveringClick(View v) {
                        dispatchClick(CustomClickListener.this, v);
                        LoggingCore.detail("CustomClickListener setUnShivering() is checked!");
                    }
                };

        return this;
    }

    private void performClick(View view) {
        // A soundType of 0 or less plays nothing; the default 1 is passed to SoundBox.
        if (soundType > 0) {
            SoundBox.getInstance().playSound(soundType);
        }

        onCustomClick(view);

        if (ViewUtils.checkExpandViewTag(view)) {
            LoggingCore.detail("CustomClickListener checkExpandViewTag() is true!");
        }
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The test is inclusive: with 800 ms, a click exactly 800 ms after the last accepted one
        // is still dropped. Dropped clicks do not move lastClickTime.
        if (now - lastClickTime <= intervalMillis) {
            LoggingCore.d("CustomClickListener onClick() ignore!");
            return;
        }

        lastClickTime = now;

        if (!unShiver || unShiveringListener == null) {
            performClick(v);
        } else {
            unShiveringListener.onClick(v);
        }
    }

    public static void dispatchClick(CustomClickListener listener, View view) {
        listener.performClick(view);
    }
}
