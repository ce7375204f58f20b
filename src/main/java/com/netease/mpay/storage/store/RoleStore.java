package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.storage.store.base.LoginPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;

import org.json.JSONObject;

import java.util.Map;

/** The game role each account last uploaded (RoleUploadTask), so the same role is not sent twice. */
public class RoleStore extends LoginPrefStore {

    public RoleStore(Context ctx, String name) {
        super(ctx, name);
    }

    /** The account's last upload was this very role info. */
    public boolean isUploaded(String uid, Map roleInfo) {
        String saved = getString2(pref(uid));
        return saved != null && saved.equals(toText(roleInfo));
    }

    public void saveUploaded(final String uid, Map roleInfo) {
        final String text = toText(roleInfo);
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putString(pref(uid), text);
            }
        });
    }

    private static String toText(Map roleInfo) {
        return roleInfo == null ? "" : new JSONObject(roleInfo).toString();
    }

    private static String pref(String uid) {
        return "role_" + uid;
    }
}
