/*
 * Requests a realname ticket for a user's session and a numeric purpose. The response's "ticket"
 * string is returned wrapped in an AlipayOrderResponse.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class RealnameTicketRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;
    /**
     * Sent as its decimal string, so 2 goes out as "2".
     */
    int purpose;
    public RealnameTicketRequest(String deviceId, String userId, String token, int purpose) {
        super(1, "/api/user/realname/ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.purpose = purpose;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("purpose", String.valueOf(purpose)));
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject object) {
        // Only the "ticket" field of the response is kept.
        return new AlipayOrderResponse(optString(object, "ticket"));
    }
}
