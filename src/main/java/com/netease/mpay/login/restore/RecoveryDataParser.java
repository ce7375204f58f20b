package com.netease.mpay.login.restore;

import com.netease.mpay.storage.module.AccountRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the recovery data the server keeps for a device (the body EmptyRecoveryData.toUploadData
 * sends).
 */
public abstract class RecoveryDataParser {

    public static EmptyRecoveryData parse(JSONObject json) {
        EmptyRecoveryData data = new EmptyRecoveryData();
        data.guestId = json.optString("guest_id", "");
        JSONArray users = json.optJSONArray("users");
        data.usersData = users != null ? users.toString() : "";
        return data;
    }

    /**
     * Entries that are not objects are skipped; unreadable data gives an empty list.
     */
    public static ArrayList parseUsers(String usersData) {
        ArrayList users = new ArrayList();
        try {
            JSONArray array = new JSONArray(usersData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                HashMap fields = new HashMap();
                Iterator keys = object.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    fields.put(key, object.optString(key));
                }
                AccountRecord user = new AccountRecord();
                user.readFields(fields, null);
                users.add(user);
            }
        } catch (JSONException e) {
            return new ArrayList();
        }
        return users;
    }
}
