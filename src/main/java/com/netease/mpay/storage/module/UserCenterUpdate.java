package com.netease.mpay.storage.module;

import java.util.HashMap;

/** Whether the user center has news since the user last opened it. */
public class UserCenterUpdate extends CloneableModule {
    public boolean hasUpdate;

    @Override
    public void writeFields(HashMap map) {
        writeBoolean(map, "0", hasUpdate);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        hasUpdate = readBoolean(map, "0");
    }

    @Override
    public CloneableModule copy() {
        return cloneShallow();
    }
}
