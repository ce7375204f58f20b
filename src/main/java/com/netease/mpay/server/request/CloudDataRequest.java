package com.netease.mpay.server.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's cloud game data: its play history read ahead (upload false) or its current state
 * stored (upload true). Answered with the ids of the entries concerned.
 */
public class CloudDataRequest extends UserRequest {
    public CloudDataRequest(String deviceId, String userId, String token, boolean upload) {
        super(upload ? 1 : 0, upload ? "/api/users/cloud/state" : "/api/users/cloud/history", deviceId, userId, token);
    }

    @Override
    public ArrayList<String> parseResponse(Context context, JSONObject response) {
        ArrayList<String> ids = new ArrayList<String>();
        JSONArray list = optJSONArray(response, "ids");
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.optString(i));
        }
        return ids;
    }
}
