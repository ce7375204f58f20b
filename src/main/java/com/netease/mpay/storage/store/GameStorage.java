/*
 * Persists several storage modules in one preference file and pairs each with a fixed ModuleCache
 * key. Each getter asks ModuleCache for its key. On a miss, it loads the module from its
 * preference string through a ModuleLoader whose create supplies an empty instance. Each saver
 * runs an edit2 action that puts the module into the cache and writes "version" 1 plus the
 * module's serialized, encrypted and encoded form. Because the cache takes in and hands out
 * copies, a caller can change an object from a getter freely, and the change takes effect only
 * when passed to the matching save method.
 */
package com.netease.mpay.storage.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.PayExitData;
import com.netease.mpay.storage.module.RelatedLoginGuide;
import com.netease.mpay.storage.module.SettingsWithLists;
import com.netease.mpay.storage.module.UdidStore;
import com.netease.mpay.storage.module.UploadRecord;
import com.netease.mpay.storage.module.UserCenterConfig;
import com.netease.mpay.storage.module.UserCenterUpdate;
import com.netease.mpay.storage.module.UserCenterUpdateItem;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.base.ExtraPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.DeviceIdGenerator;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.webview.WebViewActivity;
import com.netease.mpay.widget.webview.js.Config;
import com.netease.mpay.widget.webview.js.InjectedBridgeApi;
import com.netease.ntunisdk.ngplugin.common.StringConcatHelper;

public class GameStorage extends ExtraPrefStore {

	public GameStorage(Context ctx, String name) {
		super(ctx, name);
	}

    /**
     * Cache key "1" pairs with the "config" preference. saveConfig must use the same key, or later
     * reads would keep returning the old cached value.
     */
    public UserConfig2 getConfig() {
        return ((UserConfig2) ModuleCache.getInstance(storeName).getOrCreate("1", new ModuleCache.Factory()
            {
                @Override
                public UserConfig2 create() {
                    return (UserConfig2) new ModuleLoader() {
                        @Override
                        public UserConfig2 create(ModuleLoader.LoadContext lc) {
                            return new UserConfig2();
                        }
                    }.load(appContext, storeName, getString2("config"), null, false);
                }
            }
        ).value);
    }

    /** The SDK settings sent with the device's user info: the ones the web pages are given. */
    public String getSdkConfig(Activity activity) {
        // Reads nothing from this store. Each call builds a new InjectedBridgeApi from the screen
        // orientation, the bridge version, the log flag and the platform string "android".
        return new InjectedBridgeApi(activity, new Config(ViewUtils.isLandscape(activity),
                WebViewActivity.BRIDGE_VERSION, AppConfig.isLogEnabled, "android"), null).getSdkConfig();
    }

    public void saveConfig(final UserConfig2 cfg) {
        Logger2.log("saveConfig", new Object[] {cfg});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                // The cache is updated in the same edit action as the preference write, so later
                // getConfig calls get the saved value from the cache without reloading the string.
                ModuleCache.getInstance(storeName).put("1", cfg);
                ed.putInt("version", 1);
                ed.putString("config", AppNameUtil.encode(encrypt(cfg.serialize())));
            }
        });
    }

    public UserCenterConfig getUserCenter(String aKey) {
        // The loader here passes true as the last load argument, as CountryZoneStore does, while
        // the other loaders in this class pass false.
        ModuleCache.Holder h = ModuleCache.getInstance(storeName).getOrCreate("5", new ModuleCache.Factory() {
            @Override
            public UserCenterConfig create() {
                return (UserCenterConfig) new ModuleLoader() {
                    @Override
                    public UserCenterConfig create(ModuleLoader.LoadContext lc) {
                        return new UserCenterConfig();
                    }
                }.load(appContext, storeName, getString2("user_center_config"), null, true);
            }
        });
        // Returns null when nothing is stored, when aKey is empty, or when aKey differs from the
        // stored config's key. For example, a config saved with key "k1" is not returned for "k2".
        return ((null == h.value || TextUtils.isEmpty(aKey) || !aKey.equals(((UserCenterConfig) h.value).key)) ? null : (UserCenterConfig) h.value);
    }

    /**
     * Reads nothing. It builds the preference name for one setting's update data from
     * "user_center_config" and aName via concatPair, and getUpdates and saveUserCenterUpdates both
     * use it, so they address the same preference.
     */
    private String readSetting(String aName) {
        return StringConcatHelper.concatPair("user_center_config", aName);
    }

    /**
     * aUserCenter must carry the key later passed to getUserCenter, or that getter returns null
     * even right after this save.
     */
    public void saveUserCenter(final UserCenterConfig aUserCenter) {
        Logger2.log("saveUserCenter", new Object[] {aUserCenter});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("5", aUserCenter);
                ed.putInt("version", 1);
                ed.putString("user_center_config", AppNameUtil.encode(encrypt(aUserCenter.serialize())));
            }
        });
    }

    /**
     * Cache key for one setting's updates, built from the "7." prefix and the name. getUpdates and
     * saveUserCenterUpdates both derive it here, so they share the same cache entry.
     */
    private String buildUpdateKey(String aKey) {
        return StringConcatHelper.concatPair("7.", aKey);
    }

    /**
     * Both the cache key and the preference name are derived from aSettingName, unlike the fixed
     * keys of the other getters.
     */
    public UserCenterUpdateItem getUpdates(final String aSettingName) {
        return (UserCenterUpdateItem) ModuleCache.getInstance(storeName).getOrCreate(buildUpdateKey(aSettingName), new ModuleCache.Factory() {
            @Override
            public UserCenterUpdateItem create() {
                return (UserCenterUpdateItem) new ModuleLoader() {
                    @Override
                    public UserCenterUpdateItem create(ModuleLoader.LoadContext lc) {
                        return new UserCenterUpdateItem();
                    }
                }.load(appContext, storeName, getString2(readSetting(aSettingName)), null, false);
            }
        }).value;
    }

    /**
     * Writes the same two names that getUpdates reads, so a later getUpdates with the same setting
     * name returns a copy of aUpdates.
     */
    public void saveUserCenterUpdates(final String aSettingName, final UserCenterUpdateItem aUpdates) {
        Logger2.log("saveUserCenterUpdates", new Object[] {aUpdates});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put(buildUpdateKey(aSettingName), aUpdates);
                ed.putInt("version", 1);
                ed.putString(readSetting(aSettingName), AppNameUtil.encode(encrypt(aUpdates.serialize())));
            }
        });
    }

    public RelatedLoginGuide getGuideData() {
        // The factory runs only when key "16" is absent or maps to null, for example after the
        // soft-referenced cache map has been reclaimed.
        return ((RelatedLoginGuide) ModuleCache.getInstance(storeName).getOrCreate("16", new ModuleCache.Factory() {
            @Override
            public RelatedLoginGuide create() {
                return (RelatedLoginGuide) new ModuleLoader() {
                    @Override
                    public RelatedLoginGuide create(ModuleLoader.LoadContext lc) {
                        return new RelatedLoginGuide();
                    }
                }.load(appContext, storeName, getString2("related_login_guide_data"), null, false);
            }
        }
        ).value);
    }

    /**
     * Puts a copy into the cache, so later changes the caller makes to aRelatedLoginGuide do not
     * reach the cache unless it is saved again.
     */
    public void saveRelatedLoginGuideData(final RelatedLoginGuide aRelatedLoginGuide) {
        Logger2.log("saveRelatedLoginGuideData", new Object[] {aRelatedLoginGuide});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("16", aRelatedLoginGuide);
                ed.putInt("version", 1);
                ed.putString("related_login_guide_data", AppNameUtil.encode(encrypt(aRelatedLoginGuide.serialize())));
            }
        });
    }

    public UploadRecord getUploadRecord() {
        // On a cache hit this returns a copy of the cached record. On a miss it returns the loaded
        // object itself, while the cache keeps a copy.
        return ((UploadRecord) ModuleCache.getInstance(storeName).getOrCreate("18", new ModuleCache.Factory() {
            @Override
            public UploadRecord create() {
                return (UploadRecord) new ModuleLoader() {
                    @Override
                    public UploadRecord create(ModuleLoader.LoadContext lc) {
                        return new UploadRecord();
                    }
                }.load(appContext, storeName, getString2("upload_record"), null, false);
            }
        }
        ).value);
    }

    /**
     * Writes "upload_record", the same name getUploadRecord loads from, so the two must change
     * together.
     */
    public void saveUploadRecord(final UploadRecord aUploadRecord) {
        Logger2.log("saveUploadRecord", new Object[] {aUploadRecord});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("18", aUploadRecord);
                ed.putInt("version", 1);
                ed.putString("upload_record", AppNameUtil.encode(encrypt(aUploadRecord.serialize())));
            }
        });
    }

    public DeviceRestoreData getDeviceRestoreData() {
        // Cache key "17" and "device_restore_data" must stay paired with saveDeviceRestoreData's,
        // or a save would not be seen here until the cache is dropped.
        return ((DeviceRestoreData) ModuleCache.getInstance(storeName).getOrCreate("17", new ModuleCache.Factory() {
            @Override
            public DeviceRestoreData create() {
                return (DeviceRestoreData) new ModuleLoader() {
                    @Override
                    public DeviceRestoreData create(ModuleLoader.LoadContext lc) {
                        return new DeviceRestoreData();
                    }
                }.load(appContext, storeName, getString2("device_restore_data"), null, false);
            }
        }
        ).value);
    }

    public void saveDeviceRestoreData(final DeviceRestoreData aRestoreData) {
        Logger2.log("saveDeviceRestoreData", new Object[] {aRestoreData});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("17", aRestoreData);
                ed.putInt("version", 1);
                ed.putString("device_restore_data", AppNameUtil.encode(encrypt(aRestoreData.serialize())));
            }
        });
    }

    /**
     * One UserCenterUpdate under cache key "6" and "user_center_update", as against the
     * per-setting items that getUpdates keeps.
     */
    public UserCenterUpdate getUserCenterUpdate() {
        return ((UserCenterUpdate) ModuleCache.getInstance(storeName).getOrCreate("6", new ModuleCache.Factory() {
            @Override
            public UserCenterUpdate create() {
                return (UserCenterUpdate) new ModuleLoader() {
                    @Override
                    public UserCenterUpdate create(ModuleLoader.LoadContext lc) {
                        return new UserCenterUpdate();
                    }
                }.load(appContext, storeName, getString2("user_center_update"), null, false);
            }
        }
        ).value);
    }

    public void saveUserCenterUpdate(final UserCenterUpdate aUserCenterUpdate) {
        Logger2.log("saveUserCenterUpdate", new Object[] {aUserCenterUpdate});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("6", aUserCenterUpdate);
                ed.putInt("version", 1);
                ed.putString("user_center_update", AppNameUtil.encode(encrypt(aUserCenterUpdate.serialize())));
            }
        });
    }

    public PayExitData getPayExitData() {
        // ModuleCache.getInstance keeps the cache only while storeName matches. A GameStorage
        // opened with another non-empty name replaces it and starts from an empty cache.
        return ((PayExitData) ModuleCache.getInstance(storeName).getOrCreate("15", new ModuleCache.Factory() {
            @Override
            public PayExitData create() {
                return (PayExitData) new ModuleLoader() {
                    @Override
                    public PayExitData create(ModuleLoader.LoadContext lc) {
                        return new PayExitData();
                    }
                }.load(appContext, storeName, getString2("pay_exit_data"), null, false);
            }
        }
        ).value);
    }

    public void savePayExitData(final PayExitData aPayExitData) {
        Logger2.log("savePayExitData", new Object[] {aPayExitData});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("15", aPayExitData);
                ed.putInt("version", 1);
                ed.putString("pay_exit_data", AppNameUtil.encode(encrypt(aPayExitData.serialize())));
            }
        });
    }

    public SettingsWithLists getCustomData() {
        return ((SettingsWithLists) ModuleCache.getInstance(storeName).getOrCreate("13", new ModuleCache.Factory() {
            @Override
            public SettingsWithLists create() {
                return (SettingsWithLists) new ModuleLoader() {
                    @Override
                    public SettingsWithLists create(ModuleLoader.LoadContext lc) {
                        return new SettingsWithLists();
                    }
                }.load(appContext, storeName, getString2("custom_data"), null, false);
            }
        }
        ).value);
    }

    public void saveCustomData(final SettingsWithLists aCustomData) {
        Logger2.log("saveCustomData", new Object[] {aCustomData});
        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("13", aCustomData);
                ed.putInt("version", 1);
                ed.putString("custom_data", AppNameUtil.encode(encrypt(aCustomData.serialize())));
            }
        });
    }

    /**
     * Returns the device id, and creates one on the first load if the stored UdidStore has none.
     */
    public String getUdid(final Context ctx) {
        Cloneable v = ModuleCache.getInstance(storeName).getOrCreate("2", new ModuleCache.Factory() {
            @Override
            public UdidStore create() {
                UdidStore s = (UdidStore) new ModuleLoader() {
                    @Override
                    public UdidStore create(ModuleLoader.LoadContext lc) {
                        return new UdidStore();
                    }
                }.load(appContext, storeName, getString2("urs_udid_store"), null, false);

                // The assignment inside the condition stores the generated id in s, which is saved
                // only if that id is non-empty. If the id comes back empty, getOrCreate still
                // caches s with the empty udid, so later calls return it without retrying until
                // the soft-referenced map is cleared.
                if (TextUtils.isEmpty(s.udid) && !TextUtils.isEmpty(s.udid = new DeviceIdGenerator().generateDeviceId(ctx)))
                    saveUdidStore(s);
                return s;
            }
        }).value;
        // A null cached value gives null rather than a failed cast.
        return (null != v) ? ((UdidStore) v).udid: null;
    }

    /**
     * Called only from getUdid's factory. The "2" entry put here is put again by getOrCreate after
     * the factory returns.
     */
    private void saveUdidStore(final UdidStore aUdidStore) {
        Logger2.log("saveUrsUDIDStore", new Object[] {aUdidStore});

        edit2(new PrefStore.PrefEditAction() {
            @Override
            public void applyEdit(SharedPreferences.Editor ed) {
                ModuleCache.getInstance(storeName).put("2", aUdidStore);
                ed.putInt("version", 1);
                ed.putString("urs_udid_store", AppNameUtil.encode(encrypt(aUdidStore.serialize())));
            }
        });
    }

}
