package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.DoulinkAuthResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorizes a partner-channel game with the stored account's token; retry tells a second attempt
 * from the first. Answered with whether the server granted it.
 */
public class RefreshTicketRequest extends BaseRequest {
    String deviceId;
    String token;
    boolean retry;
    String extra;

    public RefreshTicketRequest(String deviceId, String token, boolean retry, String extra) {
        super(1, "/api/users/login/game_auth");
        this.deviceId = deviceId;
        this.token = token;
        this.retry = retry;
        this.extra = extra;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("retry", retry ? "1" : "0"));
        if (extra != null) {
            params.add(new NameValuePair("extra", extra));
        }
        return params;
    }

    @Override
    public DoulinkAuthResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new DoulinkAuthResponse(getBoolean(response, "success"));
    }
}
