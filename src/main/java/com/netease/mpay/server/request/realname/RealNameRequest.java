package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.UserRequest;
import com.netease.mpay.server.response.RealNameResponse;

import org.json.JSONObject;

/**
 * Reads the real-name state of an account.
 */
public class RealNameRequest extends UserRequest {
    public RealNameRequest(String deviceId, String userId, String token) {
        super(0, "/api/users/realname/info", deviceId, userId, token);
    }

    @Override
    public RealNameResponse parseResponse(Context context, JSONObject response) {
        return new RealNameResponse(response);
    }
}
