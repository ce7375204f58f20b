package com.netease.mpay.login.restore;

import android.text.TextUtils;

import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.module.UserConfig2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A device's recovery data (the guest id and the saved users, a JSON array of account fields),
 * and what was last uploaded of it, so an upload is sent only when something changed.
 */
public class EmptyRecoveryData {
    public String guestId = "";
    public String usersData = "";
    private Options options = new Options(null);

    /**
     * Guest accounts are uploaded only while guest recovery is on.
     */
    public static class Options {
        final boolean withGuests;

        public Options(UserConfig2 config) {
            withGuests = config != null && config.recoveryGuestEnabled;
        }
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void load(DeviceRestoreData data, Options options) {
        this.options = options;
        guestId = data.guestId;
        usersData = data.usersData;
    }

    public List filterUsers(List entries) {
        ArrayList users = new ArrayList();
        for (Object entry : entries) {
            AccountRecord record = (AccountRecord) entry;
            if (record != null && !TextUtils.isEmpty(record.uid) && (record.loginType != 2 || options.withGuests)) {
                users.add(record);
            }
        }
        return users;
    }

    public boolean hasChanged(String guestId, List users) {
        return !nonNull(guestId).equals(this.guestId) || !toUsersData(users).equals(usersData);
    }

    public void markUploaded(String guestId, List users) {
        this.guestId = nonNull(guestId);
        usersData = toUsersData(users);
    }

    /**
     * The upload body: {"guest_id": ..., "users": [account fields...]}.
     */
    public static String toUploadData(String guestId, List users) {
        JSONObject data = new JSONObject();
        try {
            data.put("guest_id", nonNull(guestId));
            data.put("users", new JSONArray(toUsersData(users)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data.toString();
    }

    public static String toUsersData(List users) {
        JSONArray array = new JSONArray();
        for (Object user : users) {
            HashMap fields = new HashMap();
            ((AccountRecord) user).writeFields(fields);
            array.put(new JSONObject((Map) fields));
        }
        return array.toString();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
