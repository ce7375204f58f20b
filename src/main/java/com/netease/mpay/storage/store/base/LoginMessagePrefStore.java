package com.netease.mpay.storage.store.base;

import android.content.Context;

import com.netease.mpay.R;

public abstract class LoginMessagePrefStore extends PrefStore {
    public LoginMessagePrefStore(Context context, String storeName) {
        super(context, storeName, R.string.netease_mpay__login_message_shared_preference_file_key_prefix);
    }
}
