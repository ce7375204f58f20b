package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.GameAuthResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms a scanned login for a stored account: the account's token authorizes the scanned
 * code's login on the other device. Answered with the page to go back to, if any.
 */
public class TicketLoginRequest extends BaseRequest {
    String type;
    String deviceId;
    String token;
    String latestUserId;
    String extraJson;
    String extraInfo;
    boolean remember;
    String extraData;
    byte[] cacheKey;

    public TicketLoginRequest(String type, String deviceId, String token, String latestUserId, String extraJson, String extraInfo, boolean remember) {
        super(1, "/api/users/login/scan_code/confirm");
        this.type = type;
        this.deviceId = deviceId;
        this.token = token;
        this.latestUserId = latestUserId;
        this.extraJson = extraJson;
        this.extraInfo = extraInfo;
        this.remember = remember;
    }

    public TicketLoginRequest setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public TicketLoginRequest setCacheKey(byte[] cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("type", type));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("user_id", latestUserId));
        params.add(new NameValuePair("remember", remember ? "1" : "0"));
        if (extraJson != null) {
            params.add(new NameValuePair("code", extraJson));
        }
        if (extraInfo != null) {
            params.add(new NameValuePair("extra_info", extraInfo));
        }
        if (extraData != null) {
            params.add(new NameValuePair("extra_data", extraData));
        }
        if (cacheKey != null && cacheKey.length > 0) {
            StringBuilder hex = new StringBuilder();
            for (byte b : cacheKey) {
                hex.append(String.format("%02x", b & 0xff));
            }
            params.add(new NameValuePair("cache_key", hex.toString()));
        }
        return params;
    }

    @Override
    public GameAuthResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new GameAuthResponse(optString(response, "redirect_url", null));
    }
}
