package com.netease.mpay.server.request.login;

import android.text.TextUtils;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Logs a stored account in again with the SMS code sent to its mobile (MobileSmsRequest), on a
 * device the server asked to verify.
 */
public class SmsLoginRequest extends LoginRequest {
    String deviceId;
    String userId;
    String token;
    String captcha;
    String verifiedDeviceId;

    public SmsLoginRequest(String deviceId, String userId, String token, String captcha, String verifiedDeviceId) {
        super(1, "/api/users/login/mobile/sms");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.captcha = captcha;
        this.verifiedDeviceId = verifiedDeviceId;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("captcha", captcha));
        if (!TextUtils.isEmpty(verifiedDeviceId)) {
            params.add(new NameValuePair("verified_device_id", verifiedDeviceId));
        }
    }
}
