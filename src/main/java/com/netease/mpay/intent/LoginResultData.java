package com.netease.mpay.intent;

import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * A finished login that a login screen hands back: the device it was made on and the account,
 * taken from the server's reply or from the saved record.
 */
public class LoginResultData extends ActivityResultData {
    public final String deviceId;
    public String uid;
    public String token;
    public String account;
    public String nickname;
    public int loginType;
    public int platform;
    public int realNameFlag;
    public String welcomeTitle;
    public String welcomeText;
    public String extraUnisdkData;

    public LoginResultData(String deviceId, LoginResponse response) {
        this.deviceId = deviceId;
        uid = response.uid;
        token = response.token;
        account = response.account;
        nickname = response.nickname;
        loginType = response.loginType;
        platform = response.platform;
        realNameFlag = response.realNameFlag;
        welcomeTitle = response.welcomeTitle;
        welcomeText = response.welcomeText;
        extraUnisdkData = response.extraUnisdkData;
    }

    public LoginResultData(String deviceId, AccountRecord record) {
        this.deviceId = deviceId;
        uid = record.uid;
        token = record.token;
        account = record.account;
        nickname = record.nickname;
        loginType = record.loginType;
        platform = record.platform;
        realNameFlag = record.realNameFlag;
    }
}
