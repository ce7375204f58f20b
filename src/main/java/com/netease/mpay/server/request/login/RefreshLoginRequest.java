package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.UserRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades a stored account's token for a fresh login ticket of the given type; answered with the
 * ticket. An expired token fails with the login-expired code.
 */
public class RefreshLoginRequest extends UserRequest {
    String type;

    public RefreshLoginRequest(String deviceId, String userId, String token, String type) {
        super(1, "/api/users/login/refresh_ticket", deviceId, userId, token);
        this.type = type;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = super.getParams(context);
        params.add(new NameValuePair("type", type));
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new AlipayOrderResponse(getString(response, "ticket"));
    }
}
