package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login with a code another app or screen handed over: an authorization code of a partner app
 * (with setAuthParams), or the code a scanned QR login confirmed.
 */
public class TokenLoginRequest extends LoginRequest {

    /** What the partner app returned from its authorization. */
    public static class AuthParams {
        public String authCode;
    }

    String gameId;
    String deviceId;
    String appId;
    String code;
    AuthParams authParams;

    public TokenLoginRequest(String deviceId, String appId) {
        super(1, "/api/users/login/app_token");
        this.deviceId = deviceId;
        this.appId = appId;
    }

    public TokenLoginRequest(String gameId, String deviceId, String deviceKey, String code) {
        super(1, "/api/users/login/app_token");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.code = code;
    }

    public TokenLoginRequest setAuthParams(AuthParams authParams) {
        this.authParams = authParams;
        return this;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        if (gameId != null) {
            params.add(new NameValuePair("game_id", gameId));
        }
        if (appId != null) {
            params.add(new NameValuePair("app_id", appId));
        }
        String c = authParams != null ? authParams.authCode : code;
        if (c != null) {
            params.add(new NameValuePair("code", c));
        }
    }
}
