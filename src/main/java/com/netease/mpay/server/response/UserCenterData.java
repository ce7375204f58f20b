package com.netease.mpay.server.response;

import com.netease.mpay.storage.module.UserCenterConfig;
import com.netease.mpay.storage.module.UserCenterUpdateItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user center of an account: its entries in the order shown (each named by the id of what it
 * opens), and their news.
 */
public class UserCenterData {
    public UserCenterConfig config = new UserCenterConfig();
    public UserCenterUpdateItem updateItem = new UserCenterUpdateItem();

    public UserCenterData(String userId, JSONObject json) {
        config.key = userId;
        JSONArray entries = json.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject item = entries.optJSONObject(i);
            if (item != null) {
                UserCenterConfig.Entry entry = new UserCenterConfig.Entry();
                entry.id = item.optString("id");
                config.entries.add(entry);
            }
        }
    }
}
