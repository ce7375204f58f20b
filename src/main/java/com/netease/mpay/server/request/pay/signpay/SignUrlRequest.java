package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.SignUrlResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web page to sign the auto-renewal on with one sign method, for an order when one is given.
 * Reply: {"sign_url": url}.
 */
public class SignUrlRequest extends BaseRequest {
    String orderId;
    String deviceId;
    String token;

    public SignUrlRequest(String gameId, String methodId, String orderId, String deviceId, String token) {
        super(1, "/games/" + gameId + "/sign_methods/" + methodId + "/sign_url");
        this.orderId = orderId;
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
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
