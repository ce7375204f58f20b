package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ticket for the account's login on this device, which the game hands on (the reply's ticket).
 */
public class DeviceTicketRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;

    public DeviceTicketRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/device_ticket");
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
    public String parseResponse(Context context, JSONObject response) throws JSONException {
        return getString(response, "ticket");
    }
}
