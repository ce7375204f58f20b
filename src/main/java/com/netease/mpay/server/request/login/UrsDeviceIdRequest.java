package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.UrsDeviceIdResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device at the mail account service (or reads its registration back).
 */
public class UrsDeviceIdRequest extends BaseRequest {
    String gameId;
    String deviceId;

    public UrsDeviceIdRequest(String gameId, String deviceId) {
        super(1, "/api/users/login/urs/device");
        this.gameId = gameId;
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        return params;
    }

    @Override
    public UrsDeviceIdResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new UrsDeviceIdResponse(getString(response, "urs_device_id"), getString(response, "urs_device_key"));
    }
}
