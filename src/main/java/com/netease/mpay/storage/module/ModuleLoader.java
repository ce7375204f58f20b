/*
 * Rebuilds StorageModule objects from stored bytes: load passes a preference string through
 * AppNameUtil.decode and ByteMixer.unmix, loadFromBytes deserializes the bytes into a
 * String-to-String map, and create, supplied by each subclass, makes the empty module that
 * readFields then fills.
 */
package com.netease.mpay.storage.module;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.ByteMixer;
import com.netease.mpay.widget.AppNameUtil;

import java.util.HashMap;

public abstract class ModuleLoader {
    public StorageModule load(Context context, String name, String prefValue, LoadContext ctx, boolean allowNull) {
        StorageModule module = loadFromBytes(ByteMixer.unmix(AppNameUtil.decode(prefValue), context, name), ctx, allowNull);
        Logger2.logValues("load from preference", new Object[]{module});
        return module;
    }

    /**
     * Falls back when bytes are null or empty, the map is empty, or a ClassCastException or
     * NullPointerException occurs: allowNull true returns null, false returns a fresh default
     * module from create.
     */
    public StorageModule loadFromBytes(byte[] bytes, LoadContext ctx, boolean allowNull) {
        StorageModule module = null;
        try {

            HashMap<String, String> map = null;
            if (bytes != null && bytes.length > 0) {
                 map = ByteMixer.checkedMap((HashMap)ByteMixer.deserialize(bytes), String.class, String.class);
            }
            if (map != null && map.size() > 0)
            {
                module = create(ctx);
                module.readFields(map, ctx);
                return module;
            }

        } catch (ClassCastException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }

        return allowNull ? null : create(ctx);
    }

    public static class LoadContext {

        public Context context;
        public String name;

        public LoadContext(Context _context, String _name) {
            context = _context;
            name = _name;
        }
    }

    public abstract StorageModule create(LoadContext ctx);
}
