package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.response.RelatedLoginResult;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades the carrier's one-pass token for the account of that mobile number: a user id and token
 * for the credential login, or the related accounts to choose from.
 */
public class OnePassLoginRequest extends GameDeviceRequest {
    String loginChannel;
    String appKey;
    String loginType;
    String token;
    String accessToken;
    String deviceInfo;
    boolean confirmed;

    public OnePassLoginRequest(String gameId, String deviceId, String loginChannel, String appKey, String loginType,
                               String token, String accessToken, String deviceInfo, boolean confirmed) {
        super("/api/users/login/one_pass", gameId, deviceId);
        this.loginChannel = loginChannel;
        this.appKey = appKey;
        this.loginType = loginType;
        this.token = token;
        this.accessToken = accessToken;
        this.deviceInfo = deviceInfo;
        this.confirmed = confirmed;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = super.getParams(context);
        params.add(new NameValuePair("login_channel", loginChannel));
        params.add(new NameValuePair("app_key", appKey));
        params.add(new NameValuePair("login_type", loginType));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("access_token", accessToken));
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
        params.add(new NameValuePair("confirmed", confirmed ? "1" : "0"));
        return params;
    }

    @Override
    public RelatedLoginResult parseResponse(Context context, JSONObject response) throws JSONException {
        return new RelatedLoginResult(response);
    }
}
