package com.netease.ntunisdk.ngplugin.common;

/**
 * One sound asset of SoundBox: its asset path, the SoundPool sample id and whether it has loaded.
 */
public class SoundResource {
    private final String path;
    private Integer soundId;
    private volatile boolean loaded = false;

    public SoundResource(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Integer getSoundId() {
        return soundId;
    }

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
