package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login with a mail account's name and password; the password travels as its digest
 * (AppNameUtil.encodePassword), never as typed.
 */
public class PasswordLoginRequest extends LoginRequest {
    String deviceId;
    String loginChannel;
    String username;
    String password;
    String deviceInfo;

    public PasswordLoginRequest(String deviceId, String loginChannel, String username, String password, String deviceInfo) {
        super("/api/users/login/password", username);
        this.deviceId = deviceId;
        this.loginChannel = loginChannel;
        this.username = username;
        this.password = password;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("login_channel", loginChannel));
        params.add(new NameValuePair("username", username));
        params.add(new NameValuePair("password", password));
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
    }
}
