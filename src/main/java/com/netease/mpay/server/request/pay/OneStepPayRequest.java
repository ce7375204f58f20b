/*
 * Pays an order in one step with a method the caller chooses. The path under
 * "/api/payments/one_step_payment" carries the game code and order id, and the body sends the
 * device id, token and pay_method. The reply's "order" object yields a status, a reason and a
 * repay flag in a PayQueryResponse.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepPayRequest extends BaseRequest {

    String deviceId;
    String token;
    String payMethod;

    public OneStepPayRequest(String prodCode, String deviceId, String token, String orderId, String payMethod) {
        super(0, StringBuildHelper.concat5("/api/payments/one_step_payment/games/",
                prodCode,
                "/orders/",
                orderId,
                "/pay"));
        this.deviceId = deviceId;
        this.token = token;
        this.payMethod = payMethod;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context ctx) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        // payMethod is sent exactly as given, with no default value and no empty check.
        params.add(new NameValuePair("pay_method", payMethod));
        return params;
    }

    @Override
    public PayQueryResponse parseResponse(Context ctx, JSONObject result) throws JSONException {
        JSONObject orderJsonObj = BaseRequest.optJsonObject(result, "order");
        // As in the e-card request, a missing "order" object ends parsing with an empty-message
        // JSONException before any response is built.
        if (orderJsonObj == null) {
            throw new JSONException("");
        }

        PayQueryResponse response = new PayQueryResponse();
        response.status = getInt(orderJsonObj, "status");
        response.message = getString(orderJsonObj, "reason");
        int repayVal = getInt(orderJsonObj, "need_repay");
        // Only the value 1 counts as needing repayment. A value of 0, or any other integer, gives
        // false.
        response.needRepay = (repayVal == 1);

        return response;
    }
}
