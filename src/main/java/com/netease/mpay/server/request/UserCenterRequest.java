package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.UserCenterData;

import org.json.JSONObject;

/**
 * Loads the user center of an account: the entries its page shows.
 */
public class UserCenterRequest extends UserRequest {
    public UserCenterRequest(String deviceId, String userId, String token) {
        super(0, "/api/users/user_center", deviceId, userId, token);
    }

    @Override
    public UserCenterData parseResponse(Context context, JSONObject response) {
        return new UserCenterData(userId, response);
    }
}
