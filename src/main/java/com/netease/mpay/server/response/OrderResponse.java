package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The reply to an order's wallet payment: the wallet's setup for that order.
 */
public class OrderResponse extends EpayParams {

    public OrderResponse(JSONObject json) {
        super(json);
    }
}
