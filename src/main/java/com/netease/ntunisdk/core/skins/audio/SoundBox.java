package com.netease.ntunisdk.core.skins.audio;

/**
 * The process-wide sound box of the skins: one plug-in SoundBox shared by every caller.
 */
public class SoundBox extends com.netease.ntunisdk.ngplugin.common.res.SoundBox {
    private static final SoundBox INSTANCE = new SoundBox();

    public static SoundBox getInstance() {
        return INSTANCE;
    }
}
