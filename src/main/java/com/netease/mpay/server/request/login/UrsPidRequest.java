package com.netease.mpay.server.request.login;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's product id at the mail account service (the pid a URS ticket may target).
 */
public class UrsPidRequest extends GameDeviceRequest {
    public UrsPidRequest(String gameId, String deviceId) {
        super("/api/users/login/urs/pid", gameId, deviceId);
    }

    @Override
    public String parseResponse(Context context, JSONObject response) throws JSONException {
        return getString(response, "urs_pid");
    }
}
