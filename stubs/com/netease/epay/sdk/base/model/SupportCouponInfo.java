// Stand-in for the NetEase wallet (epay) SDK's coupon offered with a card (kept as the server sent it).
package com.netease.epay.sdk.base.model;

import org.json.JSONObject;

public class SupportCouponInfo {
    private final JSONObject json;

    public SupportCouponInfo(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
