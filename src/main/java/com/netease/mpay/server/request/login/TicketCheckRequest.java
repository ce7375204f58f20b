package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.TicketCheckResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether a login ticket is still good on this device; a refused ticket fails
 * with the server's code.
 */
public class TicketCheckRequest extends BaseRequest {
    String deviceId;
    String ticket;
    String deviceInfo;

    public TicketCheckRequest(String deviceId, String ticket, String deviceInfo) {
        super(1, "/api/users/login/ticket/check");
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("ticket", ticket));
        if (deviceInfo != null) {
            params.add(new NameValuePair("device_info", deviceInfo));
        }
        return params;
    }

    @Override
    public TicketCheckResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new TicketCheckResponse(getString(response, "user_id"));
    }
}
