package com.netease.mpay.storage.module;

import java.util.HashMap;

/** The device id kept for account requests. */
public class UdidStore extends CloneableModule {
    public String udid;

    @Override
    public void writeFields(HashMap map) {
        writeString(map, "0", udid);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        udid = readString(map, "0");
    }

    @Override
    public CloneableModule copy() {
        return cloneShallow();
    }
}
