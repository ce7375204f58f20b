package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login with the verify token of a mobile check and the SMS code sent to the number (none when
 * the number was already confirmed another way); accountName picks one of the accounts related to
 * the number (null for the number's own account).
 */
public class CredentialLoginRequest extends LoginRequest {
    String deviceId;
    String loginChannel;
    String accountName;
    String verifyToken;
    String smsCode;
    String deviceInfo;

    public CredentialLoginRequest(String deviceId, String loginChannel, String accountName, String verifyToken, String smsCode, String deviceInfo) {
        super("/api/users/login/mobile/verify", accountName);
        this.deviceId = deviceId;
        this.loginChannel = loginChannel;
        this.accountName = accountName;
        this.verifyToken = verifyToken;
        this.smsCode = smsCode;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("login_channel", loginChannel));
        params.add(new NameValuePair("verify_token", verifyToken));
        if (accountName != null) {
            params.add(new NameValuePair("username", accountName));
        }
        if (smsCode != null) {
            params.add(new NameValuePair("sms_code", smsCode));
        }
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
    }
}
