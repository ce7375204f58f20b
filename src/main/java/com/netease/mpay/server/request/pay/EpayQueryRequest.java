package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.EpayQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the wallet params of an order paid without a password (the wallet checks its own
 * payment then).
 */
public class EpayQueryRequest extends BaseRequest {
    String playerId;
    String token;

    public EpayQueryRequest(String gameId, String playerId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/epay/password_free");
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
    public EpayQueryResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new EpayQueryResponse(getJsonObject(response, "epay_params"));
    }
}
