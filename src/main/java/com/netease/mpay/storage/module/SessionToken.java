/*
 * Holds a session token with its flags, timestamps and a list of KeyValueItem entries, and
 * converts them to and from a HashMap with numeric string keys. expiresAt is an absolute time in
 * milliseconds, and -1 marks a token that never expires. isValid combines the expiry check with a
 * check for a non-empty token. The loaded map is not kept, so keys outside "0" to "7" are not
 * written back.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SessionToken extends StorageModule {

    public ArrayList entries = new ArrayList();
    public boolean persistent = false;
    public boolean verified = false;
    public boolean locked = false;
    /** Set when the user center has news for this session; cleared once it is shown. */
    public boolean needsRefresh = false;

    public long issuedAt = 0;
    public long expiresAt = 0;

    public String token = null;

    public void setLifetime(long lifetime) {
        // lifetime is in seconds. For example, 3600 sets expiresAt to now plus 3,600,000 ms, while
        // -1 is kept as the never-expires marker.
        if (-1 != lifetime)
            expiresAt = new Date().getTime() + lifetime * 1000;
        else
            expiresAt = -1;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        // A new instance has expiresAt 0, which is already past. A stored map without key "6"
        // loads as -1 and never expires.
        return (-1 != expiresAt) && (expiresAt < new Date().getTime());
    }

    /** A token is held and has not expired. */
    public boolean isValid() {
        return !TextUtils.isEmpty(token) && !isExpired();
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isVerified() {
        return verified;
    }

    public SessionToken() {
    }

    @Override
    public void writeFields(HashMap hm) {
        writeStringList(hm, "2", entries, Encoding.HEX);
        writeBoolean(hm, "0", persistent);
        writeString(hm, "1", token);
        writeBoolean(hm, "3", verified);
        writeBoolean(hm, "4", locked);
        writeLong(hm, "5", issuedAt);
        writeLong(hm, "6", expiresAt);
        writeBoolean(hm, "7", needsRefresh);
    }

    @Override
    public void readFields(HashMap hm, ModuleLoader.LoadContext lc) {
        token = readString(hm, "1");
        persistent = readBoolean(hm, "0");
        verified = readBoolean(hm, "3");
        locked = readBoolean(hm, "4");
        issuedAt = readLongOr(hm, "5", 0);
        expiresAt = readLongOr(hm, "6", -1);
        needsRefresh = readBoolean(hm, "7");
        entries = readModuleList(hm, "2", Encoding.HEX, new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext lc) {
                return new KeyValueItem();
            }
        }, lc);
    }
}
