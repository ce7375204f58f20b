package com.netease.mpay.storage.store.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.ByteMixer;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.netease.ntunisdk.ngplugin.common.StringConcatHelper;

import java.io.File;

public abstract class PrefStore extends BaseStore {
    private SharedPreferences prefs;
    private final int prefixResId;

    public PrefStore(Context context, String storeName, int prefixResId) {
        super(context, storeName);
        this.prefixResId = prefixResId;
    }

    public byte[] encrypt(byte[] data) {
        return ByteMixer.encrypt(data, appContext, storeName);
    }

    public SharedPreferences getPrefs() {
        if (prefs == null)
            prefs = appContext.getSharedPreferences(buildPrefsName(appContext, storeName, prefixResId), Context.MODE_PRIVATE);
        return prefs;
    }

    private static String buildPrefsName(Context context, String storeName, int prefixResId) {
        return ResourceUtils.getString(context, prefixResId) + AppNameUtil.encode(AppNameUtil.digest(storeName.getBytes()));
    }

    public static void migrateFile(Context context, String storeName, int prefixResId, String migrateFileKey) {
        String path;
        try {
            path = context.getFilesDir().getParent() + "/shared_prefs/";
        } catch (NullPointerException e) {
            Logger2.logError(e);
            return;
        }
        File oldFile = new File(path + migrateFileKey + ".xml");
        File newFile = new File(StringConcatHelper.appendPair(StringBuildHelper.newBuilder(path),
                buildPrefsName(context, storeName, prefixResId), ".xml"));
        if (oldFile.exists() && !newFile.exists()) {
            oldFile.renameTo(newFile);
        }
    }

    public String getString2(String key) {
        return getPrefs().getString(key, "");
    }

    public int getInt2(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public void edit2(PrefEditAction edit) {
        SharedPreferences.Editor prefEditor = getPrefs().edit();
        edit.applyEdit(prefEditor);
        try {
            if (AppNameUtil.supportsApply()) {
                prefEditor.apply();
            } else {
                prefEditor.commit();
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    public static interface PrefEditAction {
        public void applyEdit(SharedPreferences.Editor prefEditor);
    }
}
