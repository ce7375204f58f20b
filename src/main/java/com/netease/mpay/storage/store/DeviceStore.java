package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.store.base.LoginPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.restore.DeviceInfo;

/** This device's registration with the server (device id and key), kept with the game's logins. */
public class DeviceStore extends LoginPrefStore {

    public DeviceStore(Context ctx, String name) {
        super(ctx, name);
    }

    /** The stored registration; an empty one (null id and key) before the first. */
    public DeviceDataModule load() {
        return (DeviceDataModule) new ModuleLoader() {
            @Override
            public DeviceDataModule create(ModuleLoader.LoadContext lc) {
                return new DeviceDataModule();
            }
        }.load(appContext, storeName, getString2("device"), null, false);
    }

    /** The device info sent with logins: the one the server registered, else this device's fingerprint. */
    public String getDeviceInfo(Context context) {
        String info = load().deviceInfo;
        return TextUtils.isEmpty(info) ? DeviceInfo.getDeviceFingerprint(context) : info;
    }

    public void saveDeviceData(final DeviceDataModule data) {
        Logger2.log("saveDeviceData", new Object[] {data});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ed.putInt("version", 1);
                ed.putString("device", AppNameUtil.encode(encrypt(data.serialize())));
            }
        });
    }
}
