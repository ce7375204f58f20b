package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Pays an order under the auto-renewal the account has signed. The reply carries nothing read.
 */
public class SignConfirmRequest extends BaseRequest {
    String deviceId;
    String token;

    public SignConfirmRequest(String gameId, String orderId, String deviceId, String token) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/sign_confirm");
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
}
