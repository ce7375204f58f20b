package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ways the auto-renewal of an order (or, with a null order, a sign alone) can be signed.
 * Reply: {"sign_methods": [{"id", "name", "package_name", "icon_url", "sign_type": "url" |
 * "qr_code"}], "default_method": id}.
 */
public class SignMethodsRequest extends BaseRequest {
    String deviceId;
    String token;

    public SignMethodsRequest(String gameId, String orderId, String deviceId, String token) {
        super(0, "/games/" + gameId + (orderId == null ? "" : "/orders/" + orderId) + "/sign_methods");
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public SignMethodsResp parseResponse(Context context, JSONObject json) throws JSONException {
        return new SignMethodsResp(json);
    }
}
