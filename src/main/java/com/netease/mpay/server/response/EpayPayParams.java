package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The wallet's setup for paying an order in its own checkout: the common params, the pay extra it
 * is handed, and the order id of its one-click (UE) payment.
 */
public class EpayPayParams extends EpayParams {
    public String payExtra;
    public String ueOrderId;

    public EpayPayParams(JSONObject json) {
        super(json);
        payExtra = OrderInit.optString(json, "pay_extra");
        ueOrderId = OrderInit.optString(json, "ue_order_id");
    }
}
