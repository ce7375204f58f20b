/*
 * Stores two strings under keys "0" and "1"; readFields must use the same keys writeFields writes,
 * or stored pairs read back as null.
 */
package com.netease.mpay.storage.module;

import java.util.HashMap;

//注意参数顺序无须修改，否则会影响读取
public class StringPair extends StorageModule {
    public String first;
    public String second;

    @Override
    public void writeFields(HashMap map) {
        writeString(map, "0", first);
        writeString(map, "1", second);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        first = readString(map, "0");
        second = readString(map, "1");
    }
}
