package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A guest login: the device's guest account, or with a password the guest account it was set for
 * (found from any device; an unknown one fails with code 1314). The device key stays on the
 * device.
 */
public class SimpleLoginRequest extends LoginRequest {
    String password;

    public SimpleLoginRequest(String gameId, String deviceId, String deviceKey, String password) {
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/guest");
        this.password = password;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        if (password != null) {
            params.add(new NameValuePair("password", password));
        }
    }
}
