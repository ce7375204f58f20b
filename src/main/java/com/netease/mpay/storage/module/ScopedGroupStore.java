/*
 * Keeps one PairGroup per game id, taken from AppConfig.sdkConfig when it is present and
 * non-empty; writeFields places every group at the top level of the map under its key, and
 * readFields turns every entry of the map back into a PairGroup.
 */
package com.netease.mpay.storage.module;

import android.text.TextUtils;

import com.netease.mpay.AppConfig;
import com.netease.mpay.SdkConfig;

import java.util.HashMap;

/**
 * 分组按 getCurrentKey() 返回的 key 存储，未设置时 key 为 "NoSet"
 */

public class ScopedGroupStore extends StorageModule {
    public HashMap groups = new HashMap();

    public static String getCurrentKey() {
        SdkConfig config = AppConfig.sdkConfig;
        if (config == null) {
            return "NoSet";
        }
        String gameID = config.getGameId();
        return !TextUtils.isEmpty(gameID) ? gameID : "NoSet";
    }

    @Override
    public void writeFields(HashMap map) {
        writeMap(map, groups, Encoding.BASE64);
    }

    public PairGroup getCurrentGroup() {
        // Returns null when no group exists under the current key.
        return groups != null ? (PairGroup) groups.get(getCurrentKey()) : null;
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        groups = readModuleMap(map,  Encoding.BASE64, new ModuleLoader() {
            @Override
            public StorageModule create(ModuleLoader.LoadContext ctx) {
                return new PairGroup();
            }
        }, ctx);
    }

    /**
     * A null argument is ignored; a group already stored under the current key is replaced.
     */
    public void setCurrentGroup(PairGroup groups) {
        if (groups != null) {
            this.groups.put(getCurrentKey(), groups);
        }
    }
}
