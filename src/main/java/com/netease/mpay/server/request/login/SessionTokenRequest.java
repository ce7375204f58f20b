package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.storage.module.SessionToken;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new session token for the account's login on this device, valid for the reply's expires_in
 * seconds.
 */
public class SessionTokenRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;

    public SessionTokenRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/session");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public SessionToken parseResponse(Context context, JSONObject response) throws JSONException {
        SessionToken session = new SessionToken();
        session.token = getString(response, "session_token");
        session.issuedAt = System.currentTimeMillis();
        session.setLifetime(getLong(response, "expires_in"));
        session.verified = true;
        return session;
    }
}
