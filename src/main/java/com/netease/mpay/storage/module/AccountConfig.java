/*
 * Holds one account's settings and a list of AccountRecord entries, and converts them to and from
 * a HashMap with numeric string keys. readFields fills the fields from a loaded map and keeps that
 * map as rawData. writeFields writes rawData back first and then each field, so keys that no field
 * handles survive a load and save. copy gives the entries as fresh copies, and pickName picks one
 * record's name from them.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountConfig extends CloneableModule {
    public ArrayList entries = new ArrayList();
    public String accountName = null;
    public String alias = null;
    public int mode = 1;
    public boolean flagged = false;
    public String hostUrl = null;
    public String appId = null;
    public int level = 1;
    public String channel = null;
    public String region = null;
    public int step = 1;
    public String sessionId;
    public int retryLimit;

    /**
     * Whole map from the last readFields. Keys such as "3" and "7", which no field writes, reach
     * storage again only through it.
     */
    public HashMap rawData = new HashMap();

    @Override
    public void writeFields(HashMap hm) {
        // Goes first, so the field writes below set the final value for any key they share with
        // rawData.
        writeAll(hm, rawData);
        writeStringList(hm, "0", entries, Encoding.HEX);
        writeString(hm, "1", accountName);
        writeInt(hm, "2", mode);
        writeString(hm, "4", hostUrl);
        writeString(hm, "5", appId);
        writeInt(hm, "6", level);
        writeString(hm, "8", channel);
        writeString(hm, "9", region);
        writeInt(hm, "10", step);
        writeString(hm, "13", sessionId);
        writeInt(hm, "14", retryLimit);
        writeBoolean(hm, "12", flagged);
        writeString(hm, "11", alias);
    }

    @Override
    public AccountConfig copy() {
        AccountConfig ret = (AccountConfig) cloneShallow();
        if (null != ret) {
            // A new list replaces the one cloneShallow left. Each non-null record is copied, and
            // null slots are dropped.
            ret.entries = new ArrayList();
            for (Object o : entries) {
                AccountRecord entry = (AccountRecord) o;
                if (null != entry)
                    ret.entries.add(entry.copy());
            }
            ret.rawData = copyMap(rawData);
        }
        return ret;
    }

    // Highest priority wins; on equal priority an entry replaces the current one
    // only if its name differs and its order is not lower.
    public String pickName() {
        // An empty list gives "". A list whose chosen record has priority 0 or less, or that holds
        // only nulls, gives null.
        if (entries.size() < 1)
            return "";

        AccountRecord record = (AccountRecord) entries.get(0);
        for (Object obj : entries) {
            AccountRecord entry = (AccountRecord) obj;
            if (null == entry)
                continue;

            if (record != null) {
                if (entry.priority == record.priority
                        ? TextUtils.equals(record.name, entry.name) || entry.order < record.order
                        : entry.priority <= record.priority)
                    continue;
            }
            // Example with (priority, order, name) of (2,0,"a"), (3,1,"b"), (3,1,"c"): "b" beats
            // "a" on priority. "c" then ties "b" with a different name and an equal order, so "c"
            // is returned.
            record = entry;
        }
        return (record != null && record.priority > 0) ? record.name : null;
    }

    @Override
    public void readFields(HashMap hm, ModuleLoader.LoadContext lc) {
        accountName = readString(hm, "1");
        alias = readString(hm, "11");
        mode = readIntOr(hm, "2", 1);
        hostUrl = readString(hm, "4");
        appId = readString(hm, "5");
        level = readIntOr(hm, "6", 1);
        channel = readString(hm, "8");
        region = readString(hm, "9");
        step = readIntOr(hm, "10", 1);
        sessionId = readString(hm, "13");
        // Absent keys give 1 for mode, level and step, and 6 for retryLimit, though a new instance
        // starts retryLimit at 0.
        retryLimit = readIntOr(hm, "14", 6);
        flagged = readBoolean(hm, "12");
        entries = readModuleList(hm, "0", Encoding.HEX, new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext lc) {
                return new AccountRecord();
            }
        }, lc);
        rawData = hm;
    }
}
