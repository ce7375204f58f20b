package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.widget.AppNameUtil;

import java.nio.charset.StandardCharsets;

/**
 * Keys of the files kept on external storage. They derive from names alone, so a reinstalled app
 * reads what an earlier install wrote: getKey from the app's package and the store's name (the
 * store "_GLOBAL_" is shared by every store of the app), getKeyInfo from the store's name only.
 */
public class StoreKeyProvider {
    private final Context context;
    private final String storeName;

    public StoreKeyProvider(Context context, String storeName) {
        this.context = context;
        this.storeName = storeName;
    }

    public String getKey() {
        return hash(context.getPackageName() + "/" + storeName);
    }

    public static KeyInfo getKeyInfo(Context context, String storeName) {
        return new KeyInfo(hash(storeName));
    }

    private static String hash(String text) {
        return AppNameUtil.encode(AppNameUtil.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    public static class KeyInfo {
        public final String key;

        KeyInfo(String key) {
            this.key = key;
        }
    }
}
