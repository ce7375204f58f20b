package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A QR code that signs the auto-renewal when scanned, for an order when one is given. Reply:
 * {"qrcode": the content of the code, "token": what its status is polled with}.
 */
public class SignQrCodeRequest extends SignRequest {
    String signType;
    String orderId;

    public SignQrCodeRequest(String gameId, String signType, String orderId, String deviceId, String token) {
        super(1, gameId, "/sign_qrcode", deviceId, token);
        this.signType = signType;
        this.orderId = orderId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = super.getParams(context);
        params.add(new NameValuePair("sign_type", signType));
        if (!TextUtils.isEmpty(orderId)) {
            params.add(new NameValuePair("order_id", orderId));
        }
        return params;
    }
}
