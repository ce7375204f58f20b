package com.netease.mpay.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;

import com.netease.mpay.except.PermissionException;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.LegacyExtStore;
import com.netease.mpay.storage.store.base.LoginMessagePrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static AccountRecord record(String uid, String name, int priority, int order) {
        AccountRecord r = new AccountRecord();
        r.uid = uid;
        r.name = name;
        r.priority = priority;
        r.order = order;
        return r;
    }

    private static void save(final PrefStore store, final AccountConfig accounts) {
        store.edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putString("accounts", AppNameUtil.encode(store.encrypt(accounts.serialize())));
            }
        });
    }

    private AccountConfig read(PrefStore store, String storeName) {
        return (AccountConfig) new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext ctx) {
                return new AccountConfig();
            }
        }.load(app, storeName, store.getString2("accounts"), null, true);
    }

    @Test
    public void accountsSavedByOneStoreAreReadByANewOne() {
        AccountRecord guest = record("u-1", "guest", 1, 0);
        guest.token = "tok-1";
        guest.loginType = 2;
        guest.loggedIn = true;
        guest.realnameRequired = true;
        guest.lastLoginTime = 1700000000000L;
        guest.rawData.put("99", "kept");
        AccountConfig accounts = new AccountConfig();
        accounts.entries.add(guest);
        accounts.entries.add(record("u-2", "mobile", 2, 1));
        accounts.accountName = "mobile";

        save(new LoginMessagePrefStore(app, "game_1") {
        }, accounts);
        AccountConfig read = read(new LoginMessagePrefStore(app, "game_1") {
        }, "game_1");

        assertEquals(2, read.entries.size());
        AccountRecord first = (AccountRecord) read.entries.get(0);
        assertEquals("u-1", first.uid);
        assertEquals("tok-1", first.token);
        assertEquals(2, first.loginType);
        assertTrue(first.loggedIn);
        assertTrue(first.realnameRequired);
        assertTrue(first.valid);
        assertEquals(-1, first.realNameFlag);
        assertEquals(1700000000000L, first.lastLoginTime);
        assertEquals("mobile", read.accountName);

        HashMap again = new HashMap();
        first.copy().writeFields(again);
        assertEquals("kept", again.get("99"));

        assertNull(read(new LoginMessagePrefStore(app, "game_2") {
        }, "game_2"));
    }

    @Test
    public void pickNamePrefersPriorityThenTheHigherOrder() {
        AccountConfig accounts = new AccountConfig();
        assertEquals("", accounts.pickName());

        accounts.entries.add(record("u-1", "a", 1, 5));
        accounts.entries.add(record("u-2", "b", 1, 3));
        assertEquals("a", accounts.pickName());

        accounts.entries.add(record("u-3", "c", 1, 5));
        assertEquals("c", accounts.pickName());

        accounts.entries.add(record("u-4", "d", 3, 0));
        assertEquals("d", accounts.pickName());

        AccountConfig unranked = new AccountConfig();
        unranked.entries.add(record("u-5", "e", 0, 9));
        assertNull(unranked.pickName());
    }

    private LegacyExtStore extStore(String storeName) {
        return new LegacyExtStore(app, storeName, "accounts_ext", false, true) {
            @Override
            public StorageModule createStore() {
                return new AccountRecord();
            }
        };
    }

    @Test
    public void sharedFileNeedsThePermissionAndFallsBackToTheGlobalKey() throws PermissionException {
        AccountRecord shared = record("u-9", "shared", 1, 0);
        try {
            extStore("_GLOBAL_").saveStore(shared);
            fail("saved without the storage permission");
        } catch (PermissionException expected) {
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, expected.getMessage());
        }

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        extStore("_GLOBAL_").saveStore(shared);

        AccountRecord read = (AccountRecord) extStore("game_1").loadStore(true);
        assertEquals("u-9", read.uid);
        assertEquals("shared", read.name);
        assertFalse(read.loggedIn);
    }
}
