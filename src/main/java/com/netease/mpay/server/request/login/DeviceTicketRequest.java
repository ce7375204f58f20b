package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.UserRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ticket for the account's login on this device, which the game hands on (the reply's ticket).
 */
public class DeviceTicketRequest extends UserRequest {
    public DeviceTicketRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/device_ticket", deviceId, userId, token);
    }

    @Override
    public String parseResponse(Context context, JSONObject response) throws JSONException {
        return getString(response, "ticket");
    }
}
