package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the union (bank card) payment of an order in the wallet: the wallet params of the order.
 */
public class UnionPayRequest extends BaseRequest {
    String playerId;
    String token;

    public UnionPayRequest(String gameId, String playerId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/unionpay");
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
    public OrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new OrderResponse(getJsonObject(response, "epay_params"));
    }
}
