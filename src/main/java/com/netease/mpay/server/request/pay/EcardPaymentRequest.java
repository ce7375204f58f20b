/*
 * Requests an e-card payment for one order. The path carries the game code and order id, and the
 * body sends the player id and token. The "order" object in the reply is reduced to a status and
 * reason in a PayQueryResponse.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.tag.RequestTag;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EcardPaymentRequest extends BaseRequest implements RequestTag {
    String playerId;
    String token;

    public EcardPaymentRequest(String prodCode, String playerId, String token, String orderId) {
        // For example, prodCode "g1" and orderId "42" give the path
        // "/games/g1/orders/42/payments/ecard".
        super(0, StringBuildHelper.concat5("/games/",
                prodCode,
                "/orders/",
                orderId,
                "/payments/ecard"));
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context ctx) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    public PayQueryResponse parseResponse(Context ctx, JSONObject result) throws JSONException {
        JSONObject orderJsonObj = BaseRequest.optJsonObject(result, "order");
        // A missing "order" object becomes a JSONException with an empty message. Callers see the
        // same exception type as for malformed JSON, and no partial response is returned.
        if (orderJsonObj == null) {
            throw new JSONException("");
        }

        PayQueryResponse response = new PayQueryResponse();
        response.status = getInt(orderJsonObj, "status");
        response.message = getString(orderJsonObj, "reason");
        return response;
    }
}
