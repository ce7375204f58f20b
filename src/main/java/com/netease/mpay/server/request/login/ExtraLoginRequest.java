package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login with an account of a partner app: its account name and token, and the partner's own
 * extra data.
 */
public class ExtraLoginRequest extends LoginRequest {
    String gameId;
    String deviceId;
    String accountName;
    String appId;
    String token;
    String extraData;
    String deviceInfo;
    String loginChannel;

    public ExtraLoginRequest(String gameId, String deviceId, String accountName, String appId, String token, String extraData, String deviceInfo, String loginChannel) {
        super("/api/users/login/extra", accountName);
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.accountName = accountName;
        this.appId = appId;
        this.token = token;
        this.extraData = extraData;
        this.deviceInfo = deviceInfo;
        this.loginChannel = loginChannel;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("account", accountName));
        params.add(new NameValuePair("app_id", appId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("login_channel", loginChannel));
        if (extraData != null) {
            params.add(new NameValuePair("extra_data", extraData));
        }
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
    }
}
