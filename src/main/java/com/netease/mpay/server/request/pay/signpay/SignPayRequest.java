package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.UserRequest;
import com.netease.mpay.server.response.SignQueryResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which pay methods the account has signed (password-free pay).
 */
public class SignPayRequest extends UserRequest {
    public SignPayRequest(String deviceId, String userId, String token) {
        super(0, "/api/pay/sign/query", deviceId, userId, token);
    }

    @Override
    public SignQueryResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new SignQueryResponse(response);
    }
}
