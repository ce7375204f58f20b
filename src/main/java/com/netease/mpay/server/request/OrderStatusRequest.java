/*
 * Polls an order's status by its number. gameId and orderNo go into the ".json" path at
 * construction, while orderId and token are sent as the "id" and "token" pairs. parseResult copies
 * status, reason, result_detail and need_repay from the nested "order" object into a
 * PayQueryResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends BaseRequest {

    String orderId;
    String token;

    public OrderStatusRequest(String gameId, String orderId, String token, String orderNo) {
        // orderNo selects the path while orderId travels separately as the "id" parameter, so both
        // inputs reach the server.
        super(0, "/games/" + gameId + "/orders/" + orderNo + ".json");
        this.orderId = orderId;
        this.token = token;
    }

    protected PayQueryResponse parseResult(Context context, JSONObject json) throws JSONException {
        PayQueryResponse result = new PayQueryResponse();
        // Unlike OneStepPaymentRequest, "order" is read with getJsonObject and has no null check
        // of its own.
        JSONObject orderJson = getJsonObject(json, "order");
        result.status = getInt(orderJson, "status");
        result.message = optString(orderJson, "reason");
        // The null fallback leaves resultDetail null when the field is absent, unlike message,
        // which uses the two-argument optString.
        result.resultDetail = optString(orderJson, "result_detail", null);
        result.needRepay = (getInt(orderJson, "need_repay") == 1);
        return result;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new NameValuePair("id", orderId));
        p.add(new NameValuePair("token", token));
        return p;
    }

    @Override
    public Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseResult(context, json);
    }
}
