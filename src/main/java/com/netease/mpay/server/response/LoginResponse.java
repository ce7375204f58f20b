package com.netease.mpay.server.response;

import android.text.TextUtils;

/**
 * An account the server logged in: who it is, its token, how it is shown, and what it has to do
 * before the login counts (verify a mobile by SMS, set a password, or see the security guide).
 */
public class LoginResponse {
    public String uid;
    public String token;
    public String account;
    public String displayAccount;
    public String nickname;
    public String photoUrl;
    public int loginType;
    public int platform = -1;
    public int realNameFlag = -1;
    public boolean isNewUser;
    public String ticket;
    public Boolean allowSkip = Boolean.FALSE;
    public String realnameTip;
    public String welcomeTitle;
    public String welcomeText;
    public String verifyMobile;
    public boolean setPassRequired;
    public boolean securityGuideRequired;
    /** What the phone that confirmed a QR login sent along for the UniSDK (its sauth), or null. */
    public String extraUnisdkData;

    public boolean needSmsVerify() {
        return !TextUtils.isEmpty(verifyMobile);
    }

    public String getVerifyMobile() {
        return verifyMobile;
    }

    public boolean needSetPass() {
        return setPassRequired;
    }

    public boolean needSecurityGuide() {
        return securityGuideRequired;
    }
}
