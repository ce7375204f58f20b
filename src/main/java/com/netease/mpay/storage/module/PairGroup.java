/*
 * A keyed list of StringPair items: key is stored under "0", and the items are serialized one by
 * one into a list under "1" with Encoding.BASE64, which readFields rebuilds through a loader that
 * creates StringPair objects.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

public class PairGroup extends StorageModule {
    public String key;
    public ArrayList items;

    @Override
    public void writeFields(HashMap map) {
        writeString(map, "0", key);
        writeStringList(map, "1", items, Encoding.BASE64);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        key = readString(map, "0");
        items = readModuleList(map, "1", Encoding.BASE64, new ModuleLoader() {
            @Override
            public StorageModule create(ModuleLoader.LoadContext ctx) {
                return new StringPair();
            }
        }, ctx);
    }
}
