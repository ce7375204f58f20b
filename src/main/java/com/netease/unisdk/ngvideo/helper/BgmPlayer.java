package com.netease.unisdk.ngvideo.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.File;

/**
 * Plays one background music file at a time. Listener calls come on the thread whose looper the
 * player was made on (the UI thread).
 */
public class BgmPlayer {

    private static final String TAG = "BgmPlayer";
    private static final String MUSIC_SUFFIX = ".mp3";

    private static MediaPlayer sPlayer;

    public interface BgmListener {
        void onStart();

        void onCompletion();
    }

    /**
     * The music file of an unpacked BGM folder (the first ".mp3" in it), or null.
     */
    public static String getMusicFilePath(String bgmDir) {
        if (bgmDir == null) {
            return null;
        }
        File[] files = new File(bgmDir).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(MUSIC_SUFFIX)) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Stops what plays and starts the file from its beginning; onStart comes once it plays.
     */
    public static void play(String path, final BgmListener listener) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (sPlayer != mp) {
                        return;
                    }
                    mp.start();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (sPlayer == mp && listener != null) {
                        listener.onCompletion();
                    }
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            NgLog.e(TAG, "play failed : " + e.getMessage());
            stop();
        }
    }

    public static void start() {
        try {
            if (sPlayer != null && !sPlayer.isPlaying()) {
                sPlayer.start();
            }
        } catch (IllegalStateException e) {
            NgLog.e(TAG, "start failed : " + e.getMessage());
        }
    }

    public static void pause() {
        try {
            if (sPlayer != null && sPlayer.isPlaying()) {
                sPlayer.pause();
            }
        } catch (IllegalStateException e) {
            NgLog.e(TAG, "pause failed : " + e.getMessage());
        }
    }

    public static void stop() {
        MediaPlayer player = sPlayer;
        sPlayer = null;
        if (player == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        player.release();
    }

    /**
     * Milliseconds; 0 when nothing is loaded.
     */
    public static int getDuration() {
        try {
            return sPlayer == null ? 0 : sPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Milliseconds played; 0 when nothing is loaded.
     */
    public static int getPlaybackPosition() {
        try {
            return sPlayer == null ? 0 : sPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }
}
