package com.netease.mpay.storage.store.base;

import android.content.Context;

import com.netease.mpay.AppConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;

public abstract class ExtraPrefStore extends PrefStore {
    public ExtraPrefStore(Context context, String storeName) {
        super(context, storeName, R.string.netease_mpay__extra_shared_preference_file_key_prefix);
    }

    public static void initExtraPrefs(Context context, String storeName) {
        String oldKey;
        if (AppConfig.isNetworkBlocked) {
            oldKey = ResourceUtils.getString(context, R.string.netease_mpay__extra_shared_preference_file_key_sandbox);
        } else {
            oldKey = ResourceUtils.getString(context, R.string.netease_mpay__extra_shared_preference_file_key);
        }
        PrefStore.migrateFile(context, storeName, R.string.netease_mpay__extra_shared_preference_file_key_prefix, oldKey);
    }
}
