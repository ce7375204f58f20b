package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.response.EpayPayResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the wallet payment of one order with the player's pay token. Reply: {"epay_params":
 * {what the wallet SDK pays with}} or, for the wallet's web checkout, {"pay_url": url}.
 */
public class EpayPaymentRequest extends OrderRequest {
    public EpayPaymentRequest(String gameId, String playerId, String token, String orderId) {
        super(0, gameId, orderId, "/payments/epay", playerId, token);
    }

    @Override
    public EpayPayResponse parseResponse(Context context, JSONObject json) throws JSONException {
        return new EpayPayResponse(json);
    }
}
