package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login with the authorisation code another app of the game's maker gave; the server exchanges
 * the code for that app's account.
 */
public class AuthCodeLoginRequest extends LoginRequest {
    String channel;
    String code;

    public AuthCodeLoginRequest(String gameId, String deviceId, String channel, String code) {
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/by_auth_code");
        this.channel = channel;
        this.code = code;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("channel", channel));
        params.add(new NameValuePair("code", code));
    }
}
