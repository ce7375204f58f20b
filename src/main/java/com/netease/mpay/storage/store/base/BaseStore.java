package com.netease.mpay.storage.store.base;

import android.content.Context;

public abstract class BaseStore {
    protected Context appContext;
    protected String storeName;

    public BaseStore(Context context, String storeName) {
        this.storeName = storeName;
        this.appContext = context.getApplicationContext();
        if (null == appContext) {
            appContext = context;
        }
    }
}
