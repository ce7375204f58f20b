/*
 * Saves and loads a single ScopedGroupStore in this store's preferences under
 * "country_zone_store". The value is serialized, encrypted and then encoded, and a "version" of 1
 * is written beside it. No ModuleCache is used, so each getCountryZone call loads a new object
 * from the stored string.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.module.ScopedGroupStore;
import com.netease.mpay.storage.store.base.ExtraPrefStore;
import com.netease.mpay.storage.store.base.PrefStore;
import com.netease.mpay.widget.AppNameUtil;

public class CountryZoneStore extends ExtraPrefStore {

	public CountryZoneStore(Context ctx, String name) {
		super(ctx, name);
	}

	public void saveCountryZone(final ScopedGroupStore store) {
		// A null store is ignored and leaves the saved value as it was.
		if(store == null)
			return;
		Logger2.log("save CountryZoneStore", new Object[] {store});
		edit2(new PrefStore.PrefEditAction() {
			@Override
			public void applyEdit(SharedPreferences.Editor ed) {
				ed.putInt("version", 1);
				ed.putString("country_zone_store", AppNameUtil.encode(encrypt(store.serialize())));
			}
		});
	}

	public ScopedGroupStore getCountryZone() {
		return (ScopedGroupStore) new ModuleLoader() {
            @Override
            public ScopedGroupStore create(LoadContext lc) {
                return new ScopedGroupStore();
            }
        }.load(appContext, storeName, getString2("country_zone_store"),
				null, true);
    }
}
