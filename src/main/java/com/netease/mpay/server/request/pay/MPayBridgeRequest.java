package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.response.MPayOrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the order string the payment app bridge is handed for an order.
 */
public class MPayBridgeRequest extends OrderRequest {
    public MPayBridgeRequest(String gameId, String playerId, String token, String orderId) {
        super(1, gameId, orderId, "/payments/bridge", playerId, token);
    }

    @Override
    public MPayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new MPayOrderResponse(getString(response, "order_info"));
    }
}
