/*
 * Pays an order in one step and reads back its status. The constructor builds the path from gameId
 * and orderNo, which are not stored, while deviceId, token and payMethod become the form pairs
 * from getParams. parseResponse delegates to parseResult, which reads the nested "order" object
 * into a PayQueryResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepPaymentRequest extends BaseRequest {

    String deviceId;
    String token;
    String payMethod;

    public OneStepPaymentRequest(String gameId, String deviceId, String token, String orderNo, String payMethod) {
        super(0, "/api/payments/one_step_payment/games/" + gameId + "/orders/" + orderNo + "/pay");
        this.deviceId = deviceId;
        this.token = token;
        this.payMethod = payMethod;
    }

    protected PayQueryResponse parseResult(Context context, JSONObject json) throws JSONException {
        JSONObject orderJson = optJsonObject(json, "order");
        // A reply without an "order" object ends in a JSONException with an empty message, so a
        // missing order surfaces through the declared exception instead of a half-filled
        // PayQueryResponse.
        if(null == orderJson) {
            throw new JSONException("");
        }
        PayQueryResponse result = new PayQueryResponse();
        result.status = getInt(orderJson, "status");
        result.message = optString(orderJson, "reason");
        // Only a value of exactly 1 sets needRepay; 0, 2 or any other integer leaves it false.
        result.needRepay = (getInt(orderJson, "need_repay") == 1);
        return result;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new NameValuePair("device_id", deviceId));
        p.add(new NameValuePair("token", token));
        p.add(new NameValuePair("pay_method", payMethod));
        return p;
    }

    @Override
    public Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseResult(context, json);
    }
}
