package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.response.SignMethodsResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ways the auto-renewal of an order (or, with a null order, a sign alone) can be signed.
 * Reply: {"sign_methods": [{"id", "name", "package_name", "icon_url", "sign_type": "url" |
 * "qr_code"}], "default_method": id}.
 */
public class SignMethodsRequest extends SignRequest {
    public SignMethodsRequest(String gameId, String orderId, String deviceId, String token) {
        super(0, gameId, (orderId == null ? "" : "/orders/" + orderId) + "/sign_methods", deviceId, token);
    }

    @Override
    public SignMethodsResp parseResponse(Context context, JSONObject json) throws JSONException {
        return new SignMethodsResp(json);
    }
}
