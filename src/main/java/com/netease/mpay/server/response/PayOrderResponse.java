package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A created order: the wallet pay params and, when paid on a page, its payUrl; a refused order
 * carries the server's errorMsg instead.
 */
public class PayOrderResponse extends EpayPayParams {
    public boolean success;
    public String payUrl;
    public String errorMsg;

    public PayOrderResponse(JSONObject json) {
        super(json);
        success = json.optBoolean("success");
        payUrl = OrderInit.optString(json, "pay_url");
        errorMsg = OrderInit.optString(json, "error_msg");
    }

    public boolean isSuccess() {
        return success;
    }
}
