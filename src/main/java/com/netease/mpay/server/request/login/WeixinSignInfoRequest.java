package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the server's signature for a Weixin QR authorization of the given Weixin app id.
 */
public class WeixinSignInfoRequest extends BaseRequest {
    String deviceId;
    String appId;

    public WeixinSignInfoRequest(String deviceId, String appId) {
        super(0, "/api/users/login/weixin/sign_info");
        this.deviceId = deviceId;
        this.appId = appId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("app_id", appId));
        return params;
    }

    @Override
    public WeixinSignInfo parseResponse(Context context, JSONObject response) throws JSONException {
        return new WeixinSignInfo(getString(response, "noncestr"), getString(response, "timestamp"), getString(response, "signature"));
    }
}
