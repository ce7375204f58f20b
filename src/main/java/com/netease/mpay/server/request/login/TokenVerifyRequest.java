package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login again with the token a saved account got at its last login; an expired token fails
 * with code 1306.
 */
public class TokenVerifyRequest extends LoginRequest {
    String gameId;
    String userId;
    String deviceId;
    String token;
    String loginChannel;
    int loginType;

    /**
     * guest is whether the account is a guest's; the server tells that from the account itself.
     */
    public TokenVerifyRequest(String gameId, String userId, String deviceId, String token, String loginChannel, int loginType, boolean guest) {
        super(1, "/api/users/login/token");
        this.gameId = gameId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.token = token;
        this.loginChannel = loginChannel;
        this.loginType = loginType;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("login_channel", loginChannel));
        params.add(new NameValuePair("login_type", String.valueOf(loginType)));
    }
}
