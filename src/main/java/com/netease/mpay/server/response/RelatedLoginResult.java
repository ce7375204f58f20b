package com.netease.mpay.server.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A one-pass login: the user id and token of the mobile number's account, or, when other
 * accounts are tied to the number (roles), the related account to verify with an SMS code
 * (verifyToken) instead.
 */
public class RelatedLoginResult {
    public String userId;
    public String token;
    public ArrayList<String> roles = new ArrayList<String>();
    public String mobile;
    public String verifyToken;
    public String relatedAccountId;
    public String relatedAccountName;
    public String relatedAccountInfo;

    public RelatedLoginResult(JSONObject json) {
        userId = OrderInit.optString(json, "user_id");
        token = OrderInit.optString(json, "token");
        JSONArray list = json.optJSONArray("roles");
        for (int i = 0; list != null && i < list.length(); i++) {
            roles.add(list.optString(i));
        }
        mobile = OrderInit.optString(json, "mobile");
        verifyToken = OrderInit.optString(json, "verify_token");
        JSONObject related = json.optJSONObject("related_account");
        if (related != null) {
            relatedAccountId = OrderInit.optString(related, "id");
            relatedAccountName = OrderInit.optString(related, "name");
            relatedAccountInfo = OrderInit.optString(related, "info");
        }
    }
}
