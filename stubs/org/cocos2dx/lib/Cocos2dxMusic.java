// Stand-in for the game engine's cocos2d-x background music player, on android.media.MediaPlayer.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * One player at a time: a new track stops the one before. The volume and the completion listener
 * stay set for the tracks that follow. A file that cannot be played is logged and left silent.
 */
public class Cocos2dxMusic {
    private static final String TAG = "Cocos2dxMusic";

    private MediaPlayer player;
    private float volume = 1.0f;
    private MediaPlayer.OnCompletionListener completionListener;

    /** The context is not needed: files are played by path. */
    public Cocos2dxMusic(Context context) {
    }

    /** Plays the file at path from the start; loop repeats it until stopped. */
    public synchronized void playBackgroundMusic(String path, boolean loop) {
        stopBackgroundMusic();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setLooping(loop);
            mp.setVolume(volume, volume);
            mp.setOnCompletionListener(completionListener);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            mp.release();
        }
    }

    public synchronized void stopBackgroundMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop: " + e);
            }
            player.release();
            player = null;
        }
    }

    /** From 0 (silent) to 1 (full); values outside are clamped. */
    public synchronized void setBackgroundVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (player != null) {
            player.setVolume(this.volume, this.volume);
        }
    }

    /** Called when a track that does not loop reaches its end. */
    public synchronized void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }
}
