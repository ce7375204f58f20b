package com.netease.mpay.storage.module;

import java.util.HashMap;

/**
 * The guest account's bind and photo-backup prompts: whether one was shown and when (seconds), and
 * whether the guest's photo backup was saved and its guide shown.
 */
public class GuestState extends StorageModule {
    public boolean prompted;
    public long promptTime;
    public boolean photoSaved;
    public boolean guideShown;

    @Override
    public void writeFields(HashMap map) {
        writeBoolean(map, "0", prompted);
        writeLong(map, "1", promptTime);
        writeBoolean(map, "2", photoSaved);
        writeBoolean(map, "3", guideShown);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        prompted = readBoolean(map, "0");
        promptTime = readLongOr(map, "1", 0);
        photoSaved = readBoolean(map, "2");
        guideShown = readBoolean(map, "3");
    }
}
