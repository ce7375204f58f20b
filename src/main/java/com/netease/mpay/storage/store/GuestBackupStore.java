package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.login.restore.EmptyRecoveryData;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.GuestPhotoData;
import com.netease.mpay.storage.store.base.MediaExtStore;

import java.util.ArrayList;
import java.util.List;

/** The guest kept in a picture in the shared media, so a reinstall can recover the guest. */
public class GuestBackupStore extends MediaExtStore {
    private static final String MEDIA_KEY = "netease_mpay_guest";

    public GuestBackupStore(Context ctx, String name, long timestampSinceLastInstall) {
        super(ctx, name, MEDIA_KEY, timestampSinceLastInstall);
    }

    @Override
    public StorageModule createStore() {
        return new DeviceRestoreData();
    }

    /** The guest's saved account goes into the picture with its id, so a recovery can log it in again. */
    @Override
    public void saveStore(StorageModule store, GuestPhotoData photo) {
        DeviceRestoreData backup = (DeviceRestoreData) store;
        List<AccountRecord> guest = new ArrayList<>();
        for (AccountRecord record : new LoginStateStore(appContext, storeName).listByType(2)) {
            if (record.uid != null && record.uid.equals(backup.guestId)) {
                guest.add(record);
            }
        }
        backup.usersData = EmptyRecoveryData.toUsersData(guest);
        super.saveStore(backup, photo);
    }
}
