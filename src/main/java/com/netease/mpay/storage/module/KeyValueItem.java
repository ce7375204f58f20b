/*
 * Stores a string value and an int index under keys "0" and "1", with index defaulting to 0. It
 * keeps the loaded map as rawData so writeFields writes its other keys back as well.
 */
package com.netease.mpay.storage.module;

import java.util.HashMap;

public class KeyValueItem extends StorageModule {

    public int index;
    public String value;
    public HashMap rawData;

    public KeyValueItem() {
    }

    @Override
    public void writeFields(HashMap hm) {
        writeAll(hm, rawData);
        writeString(hm, "0", value);
        writeInt(hm, "1", index);
    }

    @Override
    public void readFields(HashMap hm, ModuleLoader.LoadContext lc) {
        value = readString(hm, "0");
        index = readIntOr(hm, "1", 0);
        rawData = hm;
    }

}
