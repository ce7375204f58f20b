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
public class SecurityStateRequest extends BaseRequest {
    String gameId;
    String deviceId;
    String userId;
    String token;

    public SecurityStateRequest(String gameId, String deviceId, String userId, String token) {
        super(0, "/api/users/security/state");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public SecurityStateResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new SecurityStateResponse(getBoolean(response, "verified"));
    }
}
