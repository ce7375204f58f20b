package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.DouyinOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the partner-app payment of an order: the partner app id and the params its pay call
 * takes.
 */
public class DouyinPaymentRequest extends BaseRequest {
    String playerId;
    String token;

    public DouyinPaymentRequest(String gameId, String playerId, String token, String orderId) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/douyin");
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public DouyinOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new DouyinOrderResponse(response);
    }
}
