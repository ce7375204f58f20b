package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's product id at the mail account service (the pid a URS ticket may target).
 */
public class UrsPidRequest extends BaseRequest {
    String gameId;
    String deviceId;

    public UrsPidRequest(String gameId, String deviceId) {
        super(1, "/api/users/login/urs/pid");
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
    public String parseResponse(Context context, JSONObject response) throws JSONException {
        return getString(response, "urs_pid");
    }
}
