package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * What a scanned code asks for: a login on another client (its source and game, the kind of
 * authorisation, the remember-login flags) or the payment of an order for an account.
 */
public class ScanCodeInfo {
    public String sourceName;
    public String gameName;
    public String authType;
    public int flags;
    public String orderInfo;
    public Account account;

    public ScanCodeInfo(JSONObject json) {
        sourceName = json.optString("source_name");
        gameName = json.optString("game_name");
        authType = OrderInit.optString(json, "auth_type");
        flags = json.optInt("flags");
        orderInfo = OrderInit.optString(json, "order_info");
        JSONObject user = json.optJSONObject("account");
        account = user == null ? null : new Account(user.optInt("type"), OrderInit.optString(user, "uid"));
    }

    /** The account an order is for: its login type and uid. */
    public static class Account {
        public final int type;
        public final String uid;

        public Account(int type, String uid) {
            this.type = type;
            this.uid = uid;
        }
    }
}
