package com.netease.mpay.storage.module;

import java.util.HashMap;

/** Flags kept for the game's guest account: whether it has paid. */
public class AccountFlags extends StorageModule {
    public boolean hasPaid;

    @Override
    public void writeFields(HashMap map) {
        writeBoolean(map, "0", hasPaid);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        hasPaid = readBoolean(map, "0");
    }
}
