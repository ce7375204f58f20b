package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

/** The user center's entries for one user (key). */
public class UserCenterConfig extends CloneableModule {
    public String key;
    public ArrayList<Entry> entries = new ArrayList<>();

    @Override
    public void writeFields(HashMap map) {
        writeString(map, "0", key);
        writeStringList(map, "1", entries, Encoding.BASE64);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        key = readString(map, "0");
        entries = readModuleList(map, "1", Encoding.BASE64, new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext lc) {
                return new Entry();
            }
        }, ctx);
    }

    @Override
    public CloneableModule copy() {
        UserCenterConfig copy = (UserCenterConfig) cloneShallow();
        copy.entries = new ArrayList<>(entries);
        return copy;
    }

    /** One entry: its id names what it opens (forum, deposit, logout...). */
    public static class Entry extends StorageModule {
        public String id;

        @Override
        public void writeFields(HashMap map) {
            writeString(map, "0", id);
        }

        @Override
        public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
            id = readString(map, "0");
        }
    }
}
