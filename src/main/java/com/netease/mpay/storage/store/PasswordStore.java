package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.PasswordInfo;
import com.netease.mpay.storage.store.base.LoginPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

/** The game's guest login password, kept with its logins. */
public class PasswordStore extends LoginPrefStore {

    public PasswordStore(Context ctx, String name) {
        super(ctx, name);
    }

    /** The saved password, or null when none is saved. */
    public String getPassword() {
        return getInfo().password;
    }

    /** Forgets the password; the first-login time stays. */
    public void clear() {
        PasswordInfo info = getInfo();
        info.password = null;
        saveInfo(info);
    }

    public PasswordInfo getInfo() {
        return (PasswordInfo) new ModuleLoader() {
            @Override
            public PasswordInfo create(ModuleLoader.LoadContext lc) {
                return new PasswordInfo();
            }
        }.load(appContext, storeName, getString2("password"), null, false);
    }

    public void saveInfo(final PasswordInfo info) {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("password", AppNameUtil.encode(encrypt(info.serialize())));
            }
        });
    }
}
