package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.SignQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which pay methods the account has signed (password-free pay).
 */
public class SignPayRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;

    public SignPayRequest(String deviceId, String userId, String token) {
        super(0, "/api/pay/sign/query");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public SignQueryResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new SignQueryResponse(response);
    }
}
