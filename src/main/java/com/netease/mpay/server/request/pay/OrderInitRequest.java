package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an order for its checkout: price, the pay channels offered for this device and screen
 * orientation, the preset one.
 */
public class OrderInitRequest extends BaseRequest {
    String playerId;
    String token;
    boolean landscape;

    public OrderInitRequest(String gameId, String playerId, String token, String orderId, boolean landscape) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/init");
        this.playerId = playerId;
        this.token = token;
        this.landscape = landscape;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("screen_orientation", landscape ? "2" : "1"));
        return params;
    }

    @Override
    public OrderInit parseResponse(Context context, JSONObject response) throws JSONException {
        return new OrderInit(response);
    }
}
