package com.netease.mpay.storage.module;

import java.util.HashMap;

/** The game's saved guest password and when the first guest login happened (seconds; 0 before). */
public class PasswordInfo extends StorageModule {
    public String password;
    public long epochSeconds;

    @Override
    public void writeFields(HashMap map) {
        writeString(map, "0", password);
        writeLong(map, "1", epochSeconds);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        password = readString(map, "0");
        epochSeconds = readLongOr(map, "1", 0L);
    }
}
