/*
 * Settings with a whitelist and a blacklist of domain strings, stored under numeric string keys
 * with Encoding.HEX for the lists. copy gives each copy its own list objects so adding items to
 * one does not change the other, and isBlacklisted and isWhitelisted scan the lists for an exact
 * match.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsWithLists extends CloneableModule {

    public int status = 0;
    public boolean loginEnabled = false;

    public String notice = null;

    public boolean registrationEnabled = false;

    private ArrayList whitelist = new ArrayList();
    private ArrayList blacklist = new ArrayList();

    @Override
    public void writeFields(HashMap map) {
        // A null list is not written, and readStringList then gives an empty list.
        if (whitelist != null) {
            writeStringList(map, "0", whitelist, Encoding.HEX);
        }

        if (blacklist != null) {
            writeStringList(map, "5", blacklist, Encoding.HEX);
        }

        writeBoolean(map, "1", loginEnabled);
        writeBoolean(map, "2", registrationEnabled);
        writeString(map, "3", notice);
        writeInt(map, "4", status);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        // readStringList never returns null, so both lists are non-null after a load, which the
        // add and check methods rely on.
        whitelist = readStringList(map, "0", Encoding.HEX);
        loginEnabled = readBoolean(map, "1");
        registrationEnabled = readBoolean(map, "2");
        notice =  readString(map, "3");
        status = readIntOr(map, "4", 0);
        blacklist = readStringList(map, "5", Encoding.HEX);
    }

    @Override
    public CloneableModule copy() {

        // cloneShallow shares the lists, so they are replaced with new ArrayLists below; the other
        // fields are primitives or strings. Returns null if cloning fails.
        SettingsWithLists copy = (SettingsWithLists)cloneShallow();

        if (copy != null) {
            if (whitelist != null) {
                copy.whitelist = new ArrayList(whitelist);
            }

            if (blacklist != null) {
                copy.blacklist = new ArrayList(blacklist);
            }
        }

        return copy;
    }

    public void addBlacklistItem(String domain) {
        blacklist.add(domain);
    }

    public void addWhitelistItem(String domain) {
        whitelist.add(domain);
    }

    public boolean isBlacklisted(String domain) {
        for (String item: (ArrayList<String>) blacklist) {
            if (TextUtils.equals(item, domain)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWhitelisted(String domain) {
        for (String item: (ArrayList<String>) whitelist) {
            if (TextUtils.equals(item, domain)) {
                return true;
            }
        }
        return false;
    }

}
