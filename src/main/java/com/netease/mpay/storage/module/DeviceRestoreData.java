package com.netease.mpay.storage.module;

import java.util.HashMap;

/** What the device last uploaded for account recovery: the guest's id and the users' data. */
public class DeviceRestoreData extends CloneableModule {
    public String guestId = "";
    public String usersData = "";

    @Override
    public void writeFields(HashMap map) {
        writeString(map, "0", guestId);
        writeString(map, "1", usersData);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        guestId = readStringOr(map, "0", "");
        usersData = readStringOr(map, "1", "");
    }

    @Override
    public CloneableModule copy() {
        return cloneShallow();
    }
}
