package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A request about an account logged in on this device: the device id, the account's id and its
 * token are its params.
 */
public abstract class UserRequest extends BaseRequest {
    protected String deviceId;
    protected String userId;
    protected String token;

    protected UserRequest(int method, String path, String deviceId, String userId, String token) {
        super(method, path);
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
}
