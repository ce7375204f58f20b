package com.netease.mpay.server.response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A partner-app payment of an order: the partner app id and the params its pay call takes.
 */
public class DouyinOrderResponse {
    public String appId;
    private final JSONObject payParams;

    public DouyinOrderResponse(JSONObject json) {
        appId = OrderInit.optString(json, "app_id");
        JSONObject params = json.optJSONObject("pay_params");
        payParams = params != null ? params : new JSONObject();
    }

    public Map<String, String> getPayParams() {
        Map<String, String> map = new HashMap<String, String>();
        for (Iterator<String> keys = payParams.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, payParams.optString(key));
        }
        return map;
    }
}
