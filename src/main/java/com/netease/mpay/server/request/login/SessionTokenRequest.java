package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.UserRequest;
import com.netease.mpay.storage.module.SessionToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new session token for the account's login on this device, valid for the reply's expires_in
 * seconds.
 */
public class SessionTokenRequest extends UserRequest {
    public SessionTokenRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/session", deviceId, userId, token);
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
