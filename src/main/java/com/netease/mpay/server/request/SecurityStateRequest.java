package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.SecurityStateResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether an account has passed the security check its login type needs before paying.
 */
public class SecurityStateRequest extends UserRequest {
    String gameId;

    public SecurityStateRequest(String gameId, String deviceId, String userId, String token) {
        super(0, "/api/users/security/state", deviceId, userId, token);
        this.gameId = gameId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = super.getParams(context);
        params.add(0, new NameValuePair("game_id", gameId));
        return params;
    }

    @Override
    public SecurityStateResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new SecurityStateResponse(getBoolean(response, "verified"));
    }
}
