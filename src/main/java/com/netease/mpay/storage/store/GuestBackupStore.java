package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.MediaExtStore;

/** The guest's id kept in a picture in the shared media, so a reinstall can recover the guest. */
public class GuestBackupStore extends MediaExtStore {
    private static final String MEDIA_KEY = "netease_mpay_guest";

    public GuestBackupStore(Context ctx, String name, long timestampSinceLastInstall) {
        super(ctx, name, MEDIA_KEY, timestampSinceLastInstall);
    }

    @Override
    public StorageModule createStore() {
        return new DeviceRestoreData();
    }
}
