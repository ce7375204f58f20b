package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.response.EpayQueryResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the wallet params of an order paid without a password (the wallet checks its own
 * payment then).
 */
public class EpayQueryRequest extends OrderRequest {
    public EpayQueryRequest(String gameId, String playerId, String token, String orderId) {
        super(0, gameId, orderId, "/payments/epay/password_free", playerId, token);
    }

    @Override
    public EpayQueryResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new EpayQueryResponse(getJsonObject(response, "epay_params"));
    }
}
