package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.module.GuestState;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.store.base.ExtraPrefStore;
import com.netease.mpay.storage.store.base.GuestPhotoData;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

/** Settings shared by every game in the app, such as the server's common config. */
public class AccountStore extends ExtraPrefStore {
    private static final String STORE_NAME = "common";
    private final String gameId;

    public AccountStore(Context ctx) {
        this(ctx, null);
    }

    /** gameId: the game whose backup picture keeps the guest (saveGuestPhoto, hasSavedGuestPhoto). */
    public AccountStore(Context ctx, String gameId) {
        super(ctx, STORE_NAME);
        this.gameId = gameId;
    }

    /** The common config saved last, or the defaults before the first save. */
    public CommonConfig getCommonConfig() {
        return (CommonConfig) new ModuleLoader() {
            @Override
            public CommonConfig create(ModuleLoader.LoadContext lc) {
                return new CommonConfig();
            }
        }.load(appContext, storeName, getString2("common_config"), null, false);
    }

    public void saveCommonConfig(final CommonConfig config) {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("common_config", AppNameUtil.encode(encrypt(config.serialize())));
            }
        });
    }

    /** The guest prompts' state; a fresh one (nothing shown) before the first save. */
    public GuestState getGuestState() {
        return (GuestState) new ModuleLoader() {
            @Override
            public GuestState create(ModuleLoader.LoadContext lc) {
                return new GuestState();
            }
        }.load(appContext, storeName, getString2("guest_state"), null, false);
    }

    public void saveGuestState(final GuestState state) {
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("guest_state", AppNameUtil.encode(encrypt(state.serialize())));
            }
        });
    }

    /** The guest's id, or "" before a guest has signed in. */
    public String getGuestUuid() {
        return readGuest().guestId;
    }

    /**
     * Keeps the guest's id; with toMedia also writes it into the guest's backup picture in the
     * shared media (written only when a picture is given).
     */
    public void saveGuestPhoto(String uuid, GuestPhotoData photo, boolean toMedia) {
        final DeviceRestoreData guest = new DeviceRestoreData();
        guest.guestId = uuid;
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("guest", AppNameUtil.encode(encrypt(guest.serialize())));
            }
        });
        if (toMedia) {
            new GuestBackupStore(appContext, gameId, 0L).saveStore(guest, photo);
        }
    }

    /** Whether the shared media holds a backup picture of this guest. */
    public boolean hasSavedGuestPhoto(String uuid) {
        DeviceRestoreData saved = (DeviceRestoreData) new GuestBackupStore(appContext, gameId, 0L).loadStore(false);
        return saved != null && !TextUtils.isEmpty(uuid) && TextUtils.equals(uuid, saved.guestId);
    }

    private DeviceRestoreData readGuest() {
        return (DeviceRestoreData) new ModuleLoader() {
            @Override
            public DeviceRestoreData create(ModuleLoader.LoadContext lc) {
                return new DeviceRestoreData();
            }
        }.load(appContext, storeName, getString2("guest"), null, false);
    }
}
