/*
 * Asks for a real-name ticket for a user. Device, user, token and purpose go out as form pairs,
 * and the reply's "ticket" field is wrapped in a RealnameTicket.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.RealnameTicket;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class RealnameTicketRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    int purpose;

    public RealnameTicketRequest(String deviceId, String userId, String token, int purpose) {
        super(1, "/api/user/realname/ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.purpose = purpose;
    }

    /**
     * Reads only "ticket" through optString and declares no JSONException, so parseResponse can
     * also omit the throws clause that the other requests keep.
     */
    protected RealnameTicket parseResult(Context context, JSONObject json) {
        return new RealnameTicket(optString(json, "ticket"));
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new NameValuePair("device_id", deviceId));
        p.add(new NameValuePair("user_id", userId));
        p.add(new NameValuePair("token", token));
        // purpose is sent as its decimal text; for example, 2 becomes "2".
        p.add(new NameValuePair("purpose", String.valueOf(purpose)));
        return p;
    }

    @Override
    public Object parseResponse(Context context, JSONObject json) {
        return parseResult(context, json);
    }
}
