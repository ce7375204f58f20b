package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.response.SwitchAccountResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches to an account of a partner app: answered with a ticket for the credential login, and
 * with the other accounts tied to it when the user still has to choose (confirmed skips that).
 */
public class SwitchAccountRequest extends GameDeviceRequest {
    String loginChannel;
    String accountName;
    String appId;
    String token;
    String deviceInfo;
    boolean confirmed;

    public SwitchAccountRequest(String gameId, String deviceId, String loginChannel, String accountName, String appId,
                                String token, String deviceInfo, boolean confirmed) {
        super("/api/users/login/switch", gameId, deviceId);
        this.loginChannel = loginChannel;
        this.accountName = accountName;
        this.appId = appId;
        this.token = token;
        this.deviceInfo = deviceInfo;
        this.confirmed = confirmed;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = super.getParams(context);
        params.add(new NameValuePair("login_channel", loginChannel));
        params.add(new NameValuePair("account", accountName));
        params.add(new NameValuePair("app_id", appId));
        params.add(new NameValuePair("token", token));
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
        params.add(new NameValuePair("confirmed", confirmed ? "1" : "0"));
        return params;
    }

    @Override
    public SwitchAccountResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new SwitchAccountResponse(response);
    }
}
