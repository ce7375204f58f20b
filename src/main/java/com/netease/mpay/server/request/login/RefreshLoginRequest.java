package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades a stored account's token for a fresh login ticket of the given type; answered with the
 * ticket. An expired token fails with the login-expired code.
 */
public class RefreshLoginRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;
    String type;

    public RefreshLoginRequest(String deviceId, String userId, String token, String type) {
        super(1, "/api/users/login/refresh_ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.type = type;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("type", type));
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new AlipayOrderResponse(getString(response, "ticket"));
    }
}
