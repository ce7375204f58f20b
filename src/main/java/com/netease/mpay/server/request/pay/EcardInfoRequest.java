package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.EcardInfo;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the balance of the player's e-card for an order (-1: no card).
 */
public class EcardInfoRequest extends BaseRequest {
    String playerId;
    String token;

    public EcardInfoRequest(String gameId, String playerId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/ecard");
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
    public EcardInfo parseResponse(Context context, JSONObject response) throws JSONException {
        return new EcardInfo(optInt(response, "balance", -1), optString(response, "balance_text", null));
    }
}
