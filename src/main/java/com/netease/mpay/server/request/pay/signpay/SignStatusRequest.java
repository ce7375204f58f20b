package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignStatusResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the account has signed the auto-renewal an order needs, with the order itself (a null
 * order asks about a sign alone). Reply: {"signed": bool, "order": {the order as OrderInit reads it}}.
 */
public class SignStatusRequest extends SignRequest {
    public SignStatusRequest(String gameId, String orderId, String deviceId, String token) {
        super(0, gameId, (orderId == null ? "" : "/orders/" + orderId) + "/sign_status", deviceId, token);
    }

    @Override
    public SignStatusResp parseResponse(Context context, JSONObject json) throws JSONException {
        SignStatusResp response = new SignStatusResp();
        response.status.signed = getBoolean(json, "signed");
        JSONObject order = optJsonObject(json, "order");
        response.order = order == null ? null : new OrderInit(order);
        return response;
    }
}
