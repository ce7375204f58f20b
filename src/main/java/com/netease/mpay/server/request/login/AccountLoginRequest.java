package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login of a stored account with its token (the account's extra goes along), or of a cloud
 * account with its name and password.
 */
public class AccountLoginRequest extends LoginRequest {
    String gameId;
    String userId;
    String deviceId;
    String token;
    String loginChannel;
    String extra;
    boolean guest;
    String account;
    String password;
    String deviceInfo;

    public AccountLoginRequest(String gameId, String userId, String deviceId, String token, String loginChannel, String extra, boolean guest) {
        super(1, "/api/users/login/token");
        this.gameId = gameId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.token = token;
        this.loginChannel = loginChannel;
        this.extra = extra;
        this.guest = guest;
    }

    public AccountLoginRequest(String deviceId, String account, String password, String deviceInfo) {
        super("/api/users/login/cloud", account);
        this.deviceId = deviceId;
        this.account = account;
        this.password = password;
        this.deviceInfo = deviceInfo;
    }

    public AccountLoginRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        if (account != null) {
            params.add(new NameValuePair("account", account));
            params.add(new NameValuePair("password", password));
            if (deviceInfo != null) {
                params.add(new NameValuePair("device_info", deviceInfo));
            }
            return;
        }
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("login_channel", loginChannel));
        params.add(new NameValuePair("guest", guest ? "1" : "0"));
        if (extra != null) {
            params.add(new NameValuePair("extra", extra));
        }
    }
}
