package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.response.EcardInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the balance of the player's e-card for an order (-1: no card).
 */
public class EcardInfoRequest extends OrderRequest {
    public EcardInfoRequest(String gameId, String playerId, String token, String orderId) {
        super(0, gameId, orderId, "/ecard", playerId, token);
    }

    @Override
    public EcardInfo parseResponse(Context context, JSONObject response) throws JSONException {
        return new EcardInfo(optInt(response, "balance", -1), optString(response, "balance_text", null));
    }
}
