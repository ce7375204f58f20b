package com.netease.mpay.server.request.mobilelink;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.MobileLinkResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link between an account and its mobile number: read as it is (the reply itself), or set
 * on or off with the token of the mobile check (answered with the new link status).
 */
public class MobileLinkRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;
    boolean update;
    boolean linked;
    String linkToken;

    public MobileLinkRequest(String deviceId, String userId, String token) {
        super(0, "/api/users/mobile_link");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    public MobileLinkRequest(String deviceId, String userId, String token, boolean linked, String linkToken) {
        super(1, "/api/users/mobile_link");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.update = true;
        this.linked = linked;
        this.linkToken = linkToken;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        if (update) {
            params.add(new NameValuePair("linked", linked ? "1" : "0"));
            if (linkToken != null) {
                params.add(new NameValuePair("link_token", linkToken));
            }
        }
        return params;
    }

    @Override
    public Object parseResponse(Context context, JSONObject response) throws JSONException {
        return update ? new MobileLinkResponse(getInt(response, "status")) : response;
    }
}
