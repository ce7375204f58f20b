package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * What the wallet SDK is set up with before a payment: the user (a URS login or an account id),
 * the platform's signature, the session, the business parameters and the order.
 */
public class EpayParams {
    public String accountType;
    public String accountId;
    public String loginId;
    public String loginToken;
    public String loginKey;
    public String platformId;
    public long platformTime;
    public String platformSign;
    public String sessionId;
    public long sessionTime;
    public String bizParamInfo;
    public String orderId;

    public EpayParams(JSONObject json) {
        accountType = json.optString("account_type");
        accountId = json.optString("account_id");
        loginId = json.optString("login_id");
        loginToken = json.optString("login_token");
        loginKey = json.optString("login_key");
        platformId = json.optString("platform_id");
        platformTime = json.optLong("platform_time");
        platformSign = json.optString("platform_sign");
        sessionId = json.optString("session_id");
        sessionTime = json.optLong("session_time");
        bizParamInfo = OrderInit.optString(json, "biz_param_info");
        orderId = json.optString("order_id");
    }
}
