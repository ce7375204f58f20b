package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A request about the auto-renewal sign of the account: a path under the game, with the device id
 * and the account's token as its params.
 */
public abstract class SignRequest extends BaseRequest {
    private final String deviceId;
    private final String token;

    protected SignRequest(int method, String gameId, String action, String deviceId, String token) {
        super(method, "/games/" + gameId + action);
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        return params;
    }
}
