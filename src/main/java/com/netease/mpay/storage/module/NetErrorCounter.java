package com.netease.mpay.storage.module;

import java.util.HashMap;

/**
 * Counts failed config reads in a time window: an error more than the window's length after the
 * window's first error starts a new window.
 */
public class NetErrorCounter extends StorageModule {
    public int count;
    public long firstTime;

    public void record(long now, long interval) {
        if (count == 0 || now - firstTime > interval) {
            firstTime = now;
            count = 1;
        } else {
            count++;
        }
    }

    @Override
    public void writeFields(HashMap map) {
        writeInt(map, "0", count);
        writeLong(map, "1", firstTime);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        count = readIntOr(map, "0", 0);
        firstTime = readLongOr(map, "1", 0);
    }
}
