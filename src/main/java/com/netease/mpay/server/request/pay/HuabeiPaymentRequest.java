/*
 * Creates a Huabei payment for an order. It posts to the order's generic "/payments" path with
 * pay_method fixed to "huabei", plus the player id and token. The "alipay_params" string from the
 * reply's "order" object is handed to an AlipayOrderResponse.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.tag.RequestTag;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HuabeiPaymentRequest extends BaseRequest implements RequestTag {
    String playerId;
    String token;

    public HuabeiPaymentRequest(String prodCode, String playerId, String token, String orderId) {
        super(0, StringBuildHelper.concat5("/games/",
                prodCode,
                "/orders/",
                orderId,
                "/payments"));
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context ctx) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The path ends in the generic "/payments", so the method is chosen only by this constant
        // pair.
        params.add(new NameValuePair("pay_method", "huabei"));
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context ctx, JSONObject result) throws JSONException {
        JSONObject order = BaseRequest.getJsonObject(result, "order");
        // The Alipay parameters come back as one string and are passed on without parsing.
        // Interpreting them is left to AlipayOrderResponse.
        String UnifiedPayString = getString(order, "alipay_params");
        return new AlipayOrderResponse(UnifiedPayString);
    }
}
