package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.module.AccountFlags;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.store.base.ExtraPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

/** The game's guest-account flags (has it paid). */
public class AccountFlagStore extends ExtraPrefStore {

    public AccountFlagStore(Context ctx, String name) {
        super(ctx, name);
    }

    /** The saved flags; all unset before the first save. */
    public AccountFlags load() {
        return (AccountFlags) new ModuleLoader() {
            @Override
            public AccountFlags create(ModuleLoader.LoadContext lc) {
                return new AccountFlags();
            }
        }.load(appContext, storeName, getString2("account_flags"), null, false);
    }

    public void save(final AccountFlags flags) {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("account_flags", AppNameUtil.encode(encrypt(flags.serialize())));
            }
        });
    }
}
