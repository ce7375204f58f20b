/*
 * Loads two short effect sounds, click and alert, from the asset folder mpay_sounds into a
 * SoundPool and plays them by type. init keeps the context's AssetManager as the default source.
 * loadSounds tries the AssetManager it is given first and falls back to that default. Each fresh
 * load releases the previous pool and both lookup maps, and a sample becomes playable only after
 * the pool's load-complete callback marks it loaded. The volume is static, so every instance plays
 * at the same level.
 */
package com.netease.ntunisdk.ngplugin.common.res;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.SoundResource;
import com.netease.ntunisdk.ngplugin.common.StringConcatHelper;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class SoundBox {

    /**
     * Constants used as keys in soundsByType; with SOURCE retention the annotation is discarded at
     * compile time, so only the int values matter at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SOUND_TYPE {
        int CLICK = 1;
        int ALERT = 2;
    }

    /**
     * 音量大小，默认为1，最大值，该值可以在外部修改
     */
    private static float playSoundVolume = 1;

    /**
     * Maps a SOUND_TYPE value to its resource for playSound; soundsBySampleId maps the pool's
     * sample id back to the same resource so the load-complete listener can mark it loaded.
     */
    private final Map soundsByType = new HashMap<>();
    private final Map soundsBySampleId = new HashMap<>();
    private SoundPool soundPool;
    private AssetManager assetManager;
    /**
     * Hash code of the AssetManager whose sounds are currently in the pool; -1 means nothing is
     * loaded and forces the next loadAllSounds to reload.
     */
    private int loadedManagerHash = -1;

    /**
     * Accepts volumes in (0, 1]: 0.5 plays, while 0, -1 or 1.5 disable playback.
     */
    private boolean isValidVolume(float volume) {
        return volume > 0 && volume <= 1;
    }

    /**
     * 初始化
     */
    public synchronized void init(Context context) {
        // Remembered as the fallback source that loadSounds uses when the manager it is given
        // cannot supply both sounds.
        assetManager = context.getAssets();
        loadSounds(context.getAssets());
    }

    public synchronized void loadSounds(AssetManager assetManager) {
        if (assetManager == null) {
            PluginLogger.detail("SoundBox: assetManager is null");
            return;
        }

        // Only logged; loading proceeds anyway.
        if (!isPlaySoundEnabled()) {
            PluginLogger.detail("SoundBox: Could not load sound, reason: play sound not open");
        }
        try {
            //先加载外部的
            if (!loadAllSounds(assetManager)) {
                //失败了 加载默认的
                if (this.assetManager != null) {
                    loadAllSounds(this.assetManager);
                }
            }
        } catch (Exception e) {
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * 播放声音
     */
    public synchronized void playSound(int id) {
        if (soundsByType == null) {
            return;
        }
        SoundResource soundResource = (SoundResource) soundsByType.get(id);
        // isLoaded turns true only in the pool's load-complete callback, so a call made right
        // after loading may play nothing.
        if (soundResource == null || !soundResource.isLoaded()) {
            return;
        }
        Integer soundId = soundResource.getSoundId();
        if (soundId == null) {
            PluginLogger.detail("SoundBox: " + soundResource.getName() + "'s soundId is null!");
            return;
        }

        final float volume = playSoundVolume; // 音量，0--1
        if (isValidVolume(volume)) { //音量大于0时播放音乐
            // Same volume on both channels, priority 1, loop 0 (play once) and rate 1 (normal
            // speed); result is the stream id, or 0 if the pool could not play it.
            int result = soundPool.play(soundId, volume, volume, 1, 0, 1);
            PluginLogger.detail("SoundBox: " + soundResource.getName() + " has call played! volume is " + volume + ", result is " + result);
        }
    }


    /**
     * 释放
     */
    public synchronized void release() {
        PluginLogger.detail("SoundBox: soundbox release is called");
        if (soundsByType != null) {
            soundsByType.clear();
        }
        if (soundsBySampleId != null) {
            soundsBySampleId.clear();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Resetting the hash makes the next load rebuild the pool even for the same AssetManager.
        loadedManagerHash = -1;
    }

    /**
     * 设置播放声音的 音量值
     *
     * @param playSoundVolume 声音大小
     */
    public void setPlaySoundVolume(float playSoundVolume) {
        // Writes the static field, so the change affects every SoundBox; it is read again at each
        // playSound call.
        SoundBox.playSoundVolume = playSoundVolume;
    }

    /**
     * 加载声音
     */
    private boolean loadAllSounds(AssetManager assetManager) {
        if (assetManager == null) {
            return false;
        }
        // Same manager as the last complete load: the existing pool is kept and reported as
        // success, compared by hash code only.
        if (assetManager.hashCode() == loadedManagerHash) {
            PluginLogger.detail("SoundBox: sounds has been loaded in " + Integer.toHexString(loadedManagerHash) +
                    ((this.assetManager != null && this.assetManager.hashCode() == loadedManagerHash) ? "(默认音效)" : ""));
            return true;
        }
        // Drops the old pool and maps before building a new one, so a failure below leaves no
        // sounds from the previous manager.
        release();
        // Up to five streams at once, on the music stream.
        soundPool = new SoundPool(/*maxSimultaneousStreams=*/5,
                AudioManager.STREAM_MUSIC,
                /*srcQuality=*/0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                PluginLogger.detail("SoundBoxonLoadComplete soundPool=" + (pool == soundPool) +
                        ", sampleId=" + soundId +
                        ", success=" + (status == 0));
                // Events from an earlier, released pool are ignored, as are failed loads with a
                // non-zero status.
                if (pool == soundPool && status == 0) {
                    SoundResource soundResource = (SoundResource) soundsBySampleId.get(soundId);
                    if (soundResource != null) {
                        soundResource.setLoaded(true);
                    }
                }
            }
        });
        // Short-circuit: if click.mp3 fails, alert.mp3 is not attempted.
        boolean result = loadSound(assetManager, SOUND_TYPE.CLICK, "click.mp3")
                && loadSound(assetManager, SOUND_TYPE.ALERT, "alert.mp3");
        if (result) {
            // Recorded only when both loads succeeded, so a partial load is retried next time.
            loadedManagerHash = assetManager.hashCode();
        }
        return result;
    }

    /**
     * 加载声音文件
     */
    private boolean loadSound(AssetManager assetManager, int type, String soundPath) {
        // For example click.mp3 becomes mpay_sounds/click.mp3.
        String fullPath = StringConcatHelper.concatPair("mpay_sounds/", soundPath);
        try {
            SoundResource soundResource = new SoundResource(fullPath);
            AssetFileDescriptor afd = assetManager.openFd(soundResource.getPath());
            int soundId;
            try {
                // Priority 1; the pool loads asynchronously, and the returned id is the sample id
                // later passed to the listener.
                soundId = soundPool.load(afd, 1);
            } finally {
                try {
                    // The descriptor is closed whether or not load throws; a close error is
                    // ignored.
                    afd.close();
                } catch (IOException ignored) {
                }
            }
            soundResource.setSoundId(Integer.valueOf(soundId));
            PluginLogger.detail("SoundBox: load " + soundPath + " from " + assetManager + " succeed!");

            soundsByType.put(type, soundResource);
            soundsBySampleId.put(soundId, soundResource);
            return true;
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否允许播放声音
     */
    private boolean isPlaySoundEnabled() {
        float volume = playSoundVolume;
        PluginLogger.detail("SoundBox: current soundVolume is " + volume);
        return isValidVolume(volume);
    }

}
