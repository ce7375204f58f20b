package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.UserCenterData;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Loads the user center of an account: the entries its page shows.
 */
public class UserCenterRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;

    public UserCenterRequest(String deviceId, String userId, String token) {
        super(0, "/api/users/user_center");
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
    public UserCenterData parseResponse(Context context, JSONObject response) {
        return new UserCenterData(userId, response);
    }
}
