package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.response.OrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the union (bank card) payment of an order in the wallet: the wallet params of the order.
 */
public class UnionPayRequest extends OrderRequest {
    public UnionPayRequest(String gameId, String playerId, String token, String orderId) {
        super(0, gameId, orderId, "/payments/unionpay", playerId, token);
    }

    @Override
    public OrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new OrderResponse(getJsonObject(response, "epay_params"));
    }
}
