package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.RealNameResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the real-name state of an account.
 */
public class RealNameRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;

    public RealNameRequest(String deviceId, String userId, String token) {
        super(0, "/api/users/realname/info");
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
    public RealNameResponse parseResponse(Context context, JSONObject response) {
        return new RealNameResponse(response);
    }
}
