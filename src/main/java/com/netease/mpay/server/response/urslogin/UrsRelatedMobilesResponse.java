package com.netease.mpay.server.response.urslogin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The mobiles a mail account is related to, each with the account it belongs to.
 */
public class UrsRelatedMobilesResponse {
    public ArrayList<EmailRelatedMobile> mobiles = new ArrayList<EmailRelatedMobile>();

    public UrsRelatedMobilesResponse(String account, JSONObject json) {
        JSONArray list = json.optJSONArray("mobiles");
        for (int i = 0; list != null && i < list.length(); i++) {
            String mobile = list.optString(i, null);
            if (mobile != null) {
                mobiles.add(new EmailRelatedMobile(account, mobile));
            }
        }
    }
}
