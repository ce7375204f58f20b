/*
 * Adds a bind user id and bind token to the JSON body built by JsonParamsRequest.
 */
package com.netease.mpay.server.request.web;

import com.netease.mpay.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWebRequest extends JsonParamsRequest {

    String bindUserId;
    String bindToken;

    public BindWebRequest(String gameId, String deviceId, byte[] deviceKey, String userId, String token) {
        super(gameId, deviceId, deviceKey);
        this.bindUserId = userId;
        this.bindToken = token;
    }

    @Override
    public JSONObject toJson() {
        // The base fields go in first and the bind fields are added to the same object. If put
        // throws, the error is logged and root is returned without those fields.
        JSONObject root = super.toJson();
        try {
            root.put("bind_user_id", bindUserId);
            root.put("bind_token", bindToken);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return root;
    }
}
