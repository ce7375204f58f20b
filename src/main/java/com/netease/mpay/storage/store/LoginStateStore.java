package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.ByteMixer;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.store.base.ExtraPrefStore;
import com.netease.mpay.storage.store.base.LoginPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One game's saved accounts, most recent first, and which account each key (a user type, a
 * channel code or a key the server gave) was last signed in under. AccountConfig.alias holds the
 * uid saved last.
 */
public class LoginStateStore extends LoginPrefStore {

    public LoginStateStore(Context ctx, String name) {
        super(ctx, name);
    }

    /** Moves files left by older versions to their current names; run before the first read. */
    public void prepare(Context context) {
        LoginPrefStore.initLoginPrefs(context, storeName);
        ExtraPrefStore.initExtraPrefs(context, storeName);
    }

    /** All saved accounts; an empty list before the first save. */
    public AccountConfig read() {
        return (AccountConfig) new ModuleLoader() {
            @Override
            public AccountConfig create(ModuleLoader.LoadContext lc) {
                return new AccountConfig();
            }
        }.load(appContext, storeName, getString2("accounts"), null, false);
    }

    /** The store holds one game's accounts, so every group reads the same list. */
    public AccountConfig getAccountList(String group) {
        return read();
    }

    /** Replaces the saved accounts with these records, keeping their order. */
    public void saveUsers(List<AccountRecord> users) {
        AccountConfig config = read();
        config.entries = new ArrayList(users);
        write(config);
    }

    /** The account with this uid, else the one last signed in under this key. */
    public AccountRecord getAccount(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        AccountConfig config = read();
        AccountRecord record = find(config, key);
        return record != null ? record : find(config, getBoundUid(key));
    }

    /** The account signed in under this key, or null when it has logged out since. */
    public AccountRecord getLoggedInAccount(String key) {
        AccountRecord record = find(read(), getBoundUid(key));
        return record != null && record.loggedIn ? record : null;
    }

    /** The account saved last, or null. */
    public AccountRecord getLatest() {
        AccountConfig config = read();
        return config.entries.isEmpty() ? null : (AccountRecord) config.entries.get(0);
    }

    /** The accounts a login screen lists, latest first: all of them for a limit of 0 or less, else at most limit. */
    public AccountConfig getUserList(int limit) {
        AccountConfig config = read();
        if (limit > 0 && config.entries.size() > limit) {
            config.entries = new ArrayList(config.entries.subList(0, limit));
        }
        return config;
    }

    public List<AccountRecord> listByType(int loginType) {
        List<AccountRecord> list = new ArrayList<>();
        for (Object o : read().entries) {
            if (((AccountRecord) o).loginType == loginType) {
                list.add((AccountRecord) o);
            }
        }
        return list;
    }

    /**
     * Saves the record in front of the others (replacing the one with its uid) and binds the key to
     * it. A sign-in stamps the login time.
     */
    public void saveAccount(AccountRecord record, String key, boolean loggedIn) {
        Logger2.log("saveAccount", new Object[] {record.uid, key, loggedIn});
        AccountConfig config = read();
        remove(config, record.uid);
        record.loggedIn = loggedIn;
        if (loggedIn) {
            record.lastLoginTime = System.currentTimeMillis();
        }
        config.entries.add(0, record);
        config.alias = record.uid;
        write(config);
        bindKey(record.uid, key);
    }

    /** Saves the record as this uid's account of this login type, signed in last; the keys bound to it stay. */
    public void saveLastLogin(String uid, int loginType, AccountRecord record) {
        record.uid = uid;
        record.loginType = loginType;
        saveAccount(record, null, record.loggedIn);
    }

    /** Marks the account logged out and frees the key if it was bound to it. */
    public void logout(String uid, String key) {
        AccountConfig config = read();
        AccountRecord record = find(config, uid);
        if (record != null) {
            record.loggedIn = false;
            write(config);
        }
        if (!TextUtils.isEmpty(uid) && uid.equals(getBoundUid(key))) {
            bindKey(null, key);
        }
    }

    /** Deletes the saved account and every key bound to it. */
    public void remove(final String uid) {
        AccountConfig config = read();
        remove(config, uid);
        write(config);
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                for (String pref : getPrefs().getAll().keySet()) {
                    if (pref.startsWith("key_") && uid != null && uid.equals(getBoundUid(pref.substring(4)))) {
                        ed.remove(pref);
                    }
                }
            }
        });
    }

    /** Marks the account invalid, so it must sign in again, and frees the key if bound to it. */
    public void invalidate(String uid, String key) {
        AccountConfig config = read();
        AccountRecord record = find(config, uid);
        if (record != null) {
            record.valid = false;
            write(config);
        }
        if (!TextUtils.isEmpty(uid) && uid.equals(getBoundUid(key))) {
            bindKey(null, key);
        }
    }

    /** Drops the token of the account signed in under the key when its username matches. */
    public void clearToken(String username, String key) {
        AccountConfig config = read();
        AccountRecord record = find(config, getBoundUid(key));
        if (record != null && TextUtils.equals(record.username, username)) {
            record.token = null;
            write(config);
        }
    }

    /** Replaces the saved account's token; a null token makes it sign in again. */
    public void setToken(String uid, String token) {
        AccountConfig config = read();
        AccountRecord record = find(config, uid);
        if (record != null) {
            record.token = token;
            write(config);
        }
    }

    /** Binds the key to the uid; a null uid removes the binding. */
    public void bindKey(final String uid, final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                if (uid == null) {
                    ed.remove(keyPref(key));
                } else {
                    ed.putString(keyPref(key), AppNameUtil.encode(encrypt(uid.getBytes(StandardCharsets.UTF_8))));
                }
            }
        });
    }

    private String getBoundUid(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] uid = ByteMixer.unmix(AppNameUtil.decode(getString2(keyPref(key))), appContext, storeName);
        return uid == null || uid.length == 0 ? null : new String(uid, StandardCharsets.UTF_8);
    }

    private static String keyPref(String key) {
        return "key_" + key;
    }

    private void write(final AccountConfig config) {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("accounts", AppNameUtil.encode(encrypt(config.serialize())));
            }
        });
    }

    private static AccountRecord find(AccountConfig config, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (Object o : config.entries) {
            if (uid.equals(((AccountRecord) o).uid)) {
                return (AccountRecord) o;
            }
        }
        return null;
    }

    private static void remove(AccountConfig config, String uid) {
        AccountRecord old = find(config, uid);
        if (old != null) {
            config.entries.remove(old);
        }
    }
}
