package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.OrderResult;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an existing order in one step. The game id and order number go into the path, so only the
 * device, token and pay method are sent as params.
 */
public class OneStepPaymentRequest extends ApiRequest {

    String deviceId;
    String token;
    String payMethod;

    public OneStepPaymentRequest(String gameId, String deviceId, String token, String orderNo, String payMethod) {
        super(0, "/api/payments/one_step_payment/games/" + gameId + "/orders/" + orderNo + "/pay");
        this.deviceId = deviceId;
        this.token = token;
        this.payMethod = payMethod;
    }

    protected OrderResult parseResult(Context context, JSONObject json) throws JSONException {
        JSONObject orderJson = optJSONObject(json, "order");
        // A reply without an "order" object is a parse failure, not an empty result.
        if(null == orderJson) {
            throw new JSONException("");
        }
        OrderResult result = new OrderResult();
        result.status = getInt(orderJson, "status");
        result.reason = optString(orderJson, "reason");
        // need_repay is true only when it equals 1. Any other number, such as 0 or 2, gives false.
        result.needRepay = (getInt(orderJson, "need_repay") == 1);
        return result;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> p = new ArrayList<RequestParam>();
        p.add(new StringParam("device_id", deviceId));
        p.add(new StringParam("token", token));
        p.add(new StringParam("pay_method", payMethod));
        return p;
    }

    @Override
    protected Object parse(Context context, JSONObject json) throws JSONException {
        return parseResult(context, json);
    }
}
