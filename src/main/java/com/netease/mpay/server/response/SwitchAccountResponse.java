package com.netease.mpay.server.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An account switch: the ticket of the account switched to, and the other accounts tied to it
 * (display names) when the user still has to choose; accountId/accountName name the account.
 */
public class SwitchAccountResponse {
    public String ticket;
    public String accountId;
    public String accountName;
    public ArrayList<String> accounts = new ArrayList<String>();

    public SwitchAccountResponse(JSONObject json) {
        ticket = OrderInit.optString(json, "ticket");
        accountId = OrderInit.optString(json, "account_id");
        accountName = OrderInit.optString(json, "account_name");
        JSONArray list = json.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            accounts.add(list.optString(i));
        }
    }
}
