package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.MPayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the order string the payment app bridge is handed for an order.
 */
public class MPayBridgeRequest extends BaseRequest {
    String playerId;
    String token;

    public MPayBridgeRequest(String gameId, String playerId, String token, String orderId) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/bridge");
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
    public MPayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new MPayOrderResponse(getString(response, "order_info"));
    }
}
