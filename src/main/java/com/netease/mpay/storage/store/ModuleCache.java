/*
 * Keeps one process-wide cache of storage modules for a single store name. The modules sit in a
 * HashMap behind a SoftReference, so the garbage collector may drop every entry at once. put and
 * getOrCreate copy modules on the way in and out, so callers never hold the cached object itself.
 * A dropped map is rebuilt, and entries are refilled from the factories.
 */
package com.netease.mpay.storage.store;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.CloneableModule;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ModuleCache {
    public interface Factory {
        Cloneable create();

    }

    public static class Holder {
        public Holder(Cloneable v) {
            value = v;
        }

        Cloneable value = null;

    }

    private String storeName;
    private static ModuleCache instance = null;

    private ModuleCache(String aName) {
        storeName = aName;

    }

    // A new cache replaces the current one when a different non-empty store name is requested.
    public static ModuleCache getInstance(String aName) {
        synchronized (ModuleCache.class) {
            // Null or empty names reuse the current cache. For example, getInstance("a") then
            // getInstance("b") discards the "a" entries.
            if (null == instance || (!TextUtils.isEmpty(aName) && !TextUtils.equals(aName, instance.storeName)))
                instance = new ModuleCache(aName);
            return instance;
        }
    }


    private SoftReference cache = new SoftReference(new HashMap());

    public synchronized void put(String key, CloneableModule m) {
        HashMap hm = (HashMap) cache.get();
        if (null == hm) {
            hm = new HashMap();
            cache = new SoftReference(hm);

        }
        hm.put(key, null != m ? m.copy() : null);
    }

    public synchronized Holder getOrCreate(String name, Factory fac) {
        HashMap hm = (HashMap) cache.get();
        // A key mapped to null, or a value that is not a CloneableModule, falls through to the
        // factory.
        if (null != hm && hm.containsKey(name)) {
            try {
                CloneableModule m = (CloneableModule) hm.get(name);
                if (null != m) {
                    return new Holder(m.copy());
                }
            }
            catch (ClassCastException e) {
                Logger2.logException(e);
            }
        }
        CloneableModule m = (CloneableModule) fac.create();
        put(name, m);
        // The caller gets the factory's object while the cache keeps a copy. A null from the
        // factory is cached as null and returned in the Holder.
        return new Holder(m);
    }

}
