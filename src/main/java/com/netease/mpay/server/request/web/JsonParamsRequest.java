package com.netease.mpay.server.request.web;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The request a channel's web login page is loaded with: the device's params, with the JSON of
 * toJson encoded with the device key as "params".
 */
public class JsonParamsRequest extends WebRequest {
    String deviceId;
    byte[] deviceKey;

    public JsonParamsRequest(String gameId, String deviceId, byte[] deviceKey) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_web");
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }

    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public ArrayList getParams(Context context) {
        return getEncryptedParams(deviceId, deviceKey, toJson().toString().getBytes());
    }
}
