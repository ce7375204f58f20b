package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the server vouch for a token another service gave the logged-in account; answered with the
 * token the caller hands on.
 */
public class AccountTokenVerifyRequest extends BaseRequest {
    String deviceId;
    String userId;
    String userToken;
    String token;

    public AccountTokenVerifyRequest(String deviceId, String userId, String userToken, String token) {
        super(1, "/api/users/token/verify");
        this.deviceId = deviceId;
        this.userId = userId;
        this.userToken = userToken;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", userToken));
        params.add(new NameValuePair("verify_token", token));
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new AlipayOrderResponse(getString(response, "token"));
    }
}
