package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.SignUrlResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web page to sign the auto-renewal on with one sign method, for an order when one is given.
 * Reply: {"sign_url": url}.
 */
public class SignUrlRequest extends SignRequest {
    String orderId;

    public SignUrlRequest(String gameId, String methodId, String orderId, String deviceId, String token) {
        super(1, gameId, "/sign_methods/" + methodId + "/sign_url", deviceId, token);
        this.orderId = orderId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = super.getParams(context);
        if (!TextUtils.isEmpty(orderId)) {
            params.add(new NameValuePair("order_id", orderId));
        }
        return params;
    }

    @Override
    public SignUrlResp parseResponse(Context context, JSONObject json) throws JSONException {
        return new SignUrlResp(optString(json, "sign_url"));
    }
}
