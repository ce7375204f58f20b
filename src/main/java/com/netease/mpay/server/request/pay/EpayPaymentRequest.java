package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.EpayPayResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the wallet payment of one order with the player's pay token. Reply: {"epay_params":
 * {what the wallet SDK pays with}} or, for the wallet's web checkout, {"pay_url": url}.
 */
public class EpayPaymentRequest extends BaseRequest {
    String playerId;
    String token;

    public EpayPaymentRequest(String gameId, String playerId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/epay");
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public EpayPayResponse parseResponse(Context context, JSONObject json) throws JSONException {
        return new EpayPayResponse(json);
    }
}
