/*
 * Sends the device id, user id and token to the realname confirmation endpoint. The response's
 * "alert_message" string is wrapped in an AlipayOrderResponse and returned to the caller.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfirmRealnameRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;

    public ConfirmRealnameRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/realname/confirm_realname");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        // All three values are always added, even when null; this request does no emptiness
        // filtering.
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject object) {
        return new AlipayOrderResponse(optString(object, "alert_message"));
    }
}
