package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.PayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the order of a product for a user (the game's own user id and its account server);
 * answered with the pay parameters of the order, or a failure message.
 */
public class PayOrderRequest extends BaseRequest {
    String gameId;
    String deviceId;
    String user;
    String productId;
    String extra;
    int accountServerId;
    String payload;

    public PayOrderRequest(String gameId, String deviceId, String user, String productId, String extra, int accountServerId, String payload) {
        super(1, "/api/pay/orders");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.user = user;
        this.productId = productId;
        this.extra = extra;
        this.accountServerId = accountServerId;
        this.payload = payload;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user", user));
        params.add(new NameValuePair("product_id", productId));
        params.add(new NameValuePair("account_server_id", String.valueOf(accountServerId)));
        if (extra != null) {
            params.add(new NameValuePair("extra", extra));
        }
        if (payload != null) {
            params.add(new NameValuePair("payload", payload));
        }
        return params;
    }

    @Override
    public PayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new PayOrderResponse(response);
    }
}
