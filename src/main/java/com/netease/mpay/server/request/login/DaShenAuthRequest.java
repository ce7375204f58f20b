package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Opens a login through the partner community app: answered with the authorization request the
 * app is started with (empty when the channel is closed).
 */
public class DaShenAuthRequest extends BaseRequest {
    String deviceId;

    public DaShenAuthRequest(String gameId, String deviceId) {
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/dashen/auth");
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject response) {
        return new AlipayOrderResponse(optString(response, "auth_data"));
    }
}
