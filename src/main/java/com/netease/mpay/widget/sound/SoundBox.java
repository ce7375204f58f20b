/*
 * A lazily created, process-wide singleton that hands sound resource ids to ResourceUtils.play,
 * one call at a time.
 */
package com.netease.mpay.widget.sound;

import com.netease.mpay.ResourceUtils;

public class SoundBox {
    private static volatile SoundBox instance;

    public static SoundBox getInstance() {
        if (instance == null) {
            synchronized (SoundBox.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new SoundBox();
                }
            }
        }
        return instance;
    }

    private void playClickSound() {
        playSound(1);
    }

    public synchronized void playSound(final int resId) {
        ResourceUtils.play(resId);
    }
}
