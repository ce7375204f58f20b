package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.NetErrorCounter;
import com.netease.mpay.storage.store.base.ExtraPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

/** The game's count of recent failed config reads. */
public class NetErrorStore extends ExtraPrefStore {

    public NetErrorStore(Context ctx, String name) {
        super(ctx, name);
    }

    public NetErrorCounter load() {
        return (NetErrorCounter) new ModuleLoader() {
            @Override
            public NetErrorCounter create(ModuleLoader.LoadContext lc) {
                return new NetErrorCounter();
            }
        }.load(appContext, storeName, getString2("net_errors"), null, false);
    }

    public void save(final NetErrorCounter counter) {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("net_errors", AppNameUtil.encode(encrypt(counter.serialize())));
            }
        });
    }

    public void clear() {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.remove("net_errors");
            }
        });
    }
}
