package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * The state of a sign QR code. Reply: {"status": 0 waiting, 1 scanned, 2 signed, 3 expired}.
 */
public class SignQrStatusRequest extends BaseRequest {
    String deviceId;
    String token;

    public SignQrStatusRequest(String gameId, String qrToken, String deviceId, String token) {
        super(0, "/games/" + gameId + "/sign_qrcode/" + qrToken + "/status");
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
