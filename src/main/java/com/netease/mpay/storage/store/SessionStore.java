package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.SessionToken;
import com.netease.mpay.storage.store.base.LoginPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

/** The session token of each of the game's accounts, by uid. */
public class SessionStore extends LoginPrefStore {

    public SessionStore(Context ctx, String name) {
        super(ctx, name);
    }

    /** The account's stored token; an empty, invalid one when none is stored. */
    public SessionToken getToken(String uid) {
        return (SessionToken) new ModuleLoader() {
            @Override
            public SessionToken create(ModuleLoader.LoadContext lc) {
                return new SessionToken();
            }
        }.load(appContext, storeName, getString2(pref(uid)), null, false);
    }

    public void saveToken(final String uid, final SessionToken token) {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString(pref(uid), AppNameUtil.encode(encrypt(token.serialize())));
            }
        });
    }

    private static String pref(String uid) {
        return "session_" + uid;
    }
}
