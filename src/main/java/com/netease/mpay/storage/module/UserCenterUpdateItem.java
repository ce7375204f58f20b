package com.netease.mpay.storage.module;

import java.util.HashMap;

/** Kept by GameStorage; it has no fields of its own yet. */
public class UserCenterUpdateItem extends CloneableModule {
    @Override
    public void writeFields(HashMap map) {
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
    }

    @Override
    public CloneableModule copy() {
        return cloneShallow();
    }
}
