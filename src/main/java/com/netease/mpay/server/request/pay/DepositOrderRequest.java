package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a deposit (top-up) order of an amount: the order and the channels it can be paid with
 * on this display mode.
 */
public class DepositOrderRequest extends BaseRequest {
    String playerId;
    String token;
    String amount;
    int entryType;
    String orderParams;
    int displayMode;

    public DepositOrderRequest(String gameId, String playerId, String token, String amount, int entryType, String orderParams, int displayMode) {
        super(1, "/games/" + gameId + "/deposit_orders");
        this.playerId = playerId;
        this.token = token;
        this.amount = amount;
        this.entryType = entryType;
        this.orderParams = orderParams;
        this.displayMode = displayMode;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("amount", amount));
        params.add(new NameValuePair("entry_type", String.valueOf(entryType)));
        if (orderParams != null) {
            params.add(new NameValuePair("order_params", orderParams));
        }
        params.add(new NameValuePair("display_mode", String.valueOf(displayMode)));
        return params;
    }

    @Override
    public DepositOrderResp parseResponse(Context context, JSONObject response) throws JSONException {
        return new DepositOrderResp(response);
    }
}
