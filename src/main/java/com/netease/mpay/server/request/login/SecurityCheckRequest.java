package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Answers a security check the server asked for during a login (the key names the check, the
 * value is the user's answer); a wrong answer fails with the server's code, a right one reads
 * nothing.
 */
public class SecurityCheckRequest extends BaseRequest {
    String deviceId;
    String key;
    String value;
    String deviceInfo;

    public SecurityCheckRequest(String deviceId, String key, String value, String deviceInfo) {
        super(1, "/api/users/login/security_check");
        this.deviceId = deviceId;
        this.key = key;
        this.value = value;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("key", key));
        params.add(new NameValuePair("value", value));
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
        return params;
    }

    @Override
    public Object parseResponse(Context context, JSONObject response) {
        return null;
    }
}
