package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Sends the code of a pending mobile check again, by SMS (type 1) or by a voice call (type 2).
 */
public class VerifyTokenSmsRequest extends BaseRequest {
    String deviceId;
    String verifyToken;
    int type;

    public VerifyTokenSmsRequest(String deviceId, String verifyToken, int type) {
        super(1, "/api/users/login/mobile/resend");
        this.deviceId = deviceId;
        this.verifyToken = verifyToken;
        this.type = type;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("verify_token", verifyToken));
        params.add(new NameValuePair("type", String.valueOf(type)));
        return params;
    }
}
