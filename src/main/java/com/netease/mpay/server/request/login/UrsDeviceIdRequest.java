package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.response.UrsDeviceIdResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device at the mail account service (or reads its registration back).
 */
public class UrsDeviceIdRequest extends GameDeviceRequest {
    public UrsDeviceIdRequest(String gameId, String deviceId) {
        super("/api/users/login/urs/device", gameId, deviceId);
    }

    @Override
    public UrsDeviceIdResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new UrsDeviceIdResponse(getString(response, "urs_device_id"), getString(response, "urs_device_key"));
    }
}
