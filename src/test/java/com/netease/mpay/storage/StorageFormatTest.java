package com.netease.mpay.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.netease.mpay.storage.module.KeyValueItem;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.SessionToken;
import com.netease.mpay.storage.module.SettingsWithLists;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.CipherStore;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.ByteCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageFormatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A preference value as the stores write it: hex of the store-keyed mix of the module's bytes. */
    private String prefValue(StorageModule module, String storeName) {
        return AppNameUtil.encode(ByteMixer.encrypt(module.serialize(), context, storeName));
    }

    private StorageModule load(String storeName, String value, final boolean settings) {
        return new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext ctx) {
                return settings ? new SettingsWithLists() : new SessionToken();
            }
        }.load(context, storeName, value, null, true);
    }

    @Test
    public void sessionWithEntriesReadsBackFromItsStoreOnly() {
        SessionToken token = new SessionToken();
        token.token = "tok-1";
        token.verified = true;
        token.needsRefresh = true;
        token.setLifetime(3600);
        KeyValueItem item = new KeyValueItem();
        item.value = "mobile";
        item.index = 3;
        token.entries.add(item);

        String value = prefValue(token, "game_1");
        SessionToken read = (SessionToken) load("game_1", value, false);

        assertEquals("tok-1", read.getToken());
        assertTrue(read.isVerified());
        assertTrue(read.needsRefresh);
        assertTrue(read.isValid());
        assertEquals(token.expiresAt, read.expiresAt);
        assertEquals(1, read.entries.size());
        assertEquals("mobile", ((KeyValueItem) read.entries.get(0)).value);
        assertEquals(3, ((KeyValueItem) read.entries.get(0)).index);

        assertNull(load("game_2", value, false));
        assertNull(load("game_1", value.substring(0, value.length() - 6), false));
    }

    @Test
    public void settingListsSurviveTheRoundTrip() {
        SettingsWithLists settings = new SettingsWithLists();
        settings.addWhitelistItem("a.example");
        settings.addBlacklistItem("b.example");
        settings.loginEnabled = true;
        settings.status = 7;

        SettingsWithLists read = (SettingsWithLists) load("cfg", prefValue(settings, "cfg"), true);

        assertTrue(read.isWhitelisted("a.example"));
        assertTrue(read.isBlacklisted("b.example"));
        assertFalse(read.isWhitelisted("b.example"));
        assertTrue(read.loginEnabled);
        assertEquals(7, read.status);
    }

    @Test
    public void cipherEnvelopeRejectsOtherKeyAndCutData() {
        CipherStore store = new CipherStore(context, "guest") {
        };
        byte[] data = "{\"uid\":\"u1\",\"token\":\"t1\"}".getBytes(StandardCharsets.UTF_8);

        byte[] sealed = store.encryptWithKey(data, "key-a");

        assertArrayEquals(data, store.decryptWithKey(sealed, "key-a"));
        assertNull(store.decryptWithKey(sealed, "key-b"));
        assertNull(store.decryptWithKey(Arrays.copyOf(sealed, sealed.length - 1), "key-a"));
        assertNull(ByteCodec.decode(Arrays.copyOf(sealed, 8), "key-a".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void brokenBytesDeserializeToNothing() {
        byte[] bytes = ByteMixer.serialize(new java.util.HashMap<>(java.util.Collections.singletonMap("0", "v")));

        assertNull(ByteMixer.deserialize(Arrays.copyOf(bytes, bytes.length - 1)));
        assertNull(ByteMixer.deserialize(new byte[]{'X', 0, 0, 0, 0}));
    }
}
