package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.OrderResult;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one order's status. orderNo goes into the path, while orderId is sent separately as the
 * "id" param.
 */
public class OrderStatusRequest extends ApiRequest {

    String orderId;
    String token;

    public OrderStatusRequest(String gameId, String orderId, String token, String orderNo) {
        super(0, "/games/" + gameId + "/orders/" + orderNo + ".json");
        this.orderId = orderId;
        this.token = token;
    }

    protected OrderResult parseResult(Context context, JSONObject json) throws JSONException {
        OrderResult result = new OrderResult();
        // Unlike OneStepPaymentRequest, "order" is read with getJSONObject and has no null check
        // of its own.
        JSONObject orderJson = getJSONObject(json, "order");
        result.status = getInt(orderJson, "status");
        result.reason = optString(orderJson, "reason");
        result.needRepay = (getInt(orderJson, "need_repay") == 1);
        return result;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> p = new ArrayList<RequestParam>();
        p.add(new StringParam("id", orderId));
        p.add(new StringParam("token", token));
        return p;
    }

    @Override
    protected Object parse(Context context, JSONObject json) throws JSONException {
        return parseResult(context, json);
    }
}
