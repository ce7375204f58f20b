package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.response.DouyinOrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the partner-app payment of an order: the partner app id and the params its pay call
 * takes.
 */
public class DouyinPaymentRequest extends OrderRequest {
    public DouyinPaymentRequest(String gameId, String playerId, String token, String orderId) {
        super(1, gameId, orderId, "/payments/douyin", playerId, token);
    }

    @Override
    public DouyinOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new DouyinOrderResponse(response);
    }
}
