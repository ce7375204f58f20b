package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A Yixin login with the token the Yixin app gave; the server reads the Yixin account from it.
 */
public class YixinLoginRequest extends LoginRequest {
    String deviceId;
    String token;

    public YixinLoginRequest(String deviceId, String token) {
        super(1, "/api/users/login/yixin");
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ext_access_token", token));
    }
}
