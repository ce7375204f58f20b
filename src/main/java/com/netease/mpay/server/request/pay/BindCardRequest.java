/*
 * Builds the card-binding call. The constructor fixes the endpoint path and keeps the device id,
 * token and optional coupon. getParams turns these into form pairs, and parseResponse copies the
 * fields of the returned "bind_card_params" object into a BindCardResponse.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.BindCardResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardRequest extends BaseRequest {
    String deviceId;
    String token;
    String couponId;

    public BindCardRequest(String prodCode, String deviceId, String token, String couponId) {//不需要prodCode(产品号)
        // The path is a constant with no game or order segment, unlike the order-scoped payment
        // requests in this package.
        super(1, "/api/users/epay_bind_card");
        this.deviceId = deviceId;
        this.token = token;
        this.couponId = couponId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context ctx) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        // TextUtils.isEmpty is true for both null and "", so in either case no coupon_id pair is
        // sent, rather than an empty value.
        if (!TextUtils.isEmpty(couponId)) {
            params.add(new NameValuePair("coupon_id", couponId));
        }
        return params;
    }

    @Override
    public BindCardResponse parseResponse(Context ctx, JSONObject result) throws JSONException {
        BindCardResponse response = new BindCardResponse();
        // Every field below is read from this nested object, not from the top-level result. The
        // two time values are read as longs and the rest as strings.
        JSONObject epay_params = BaseRequest.getJsonObject(result, "bind_card_params");
        response.accountType = getString(epay_params, "accountType");
        response.clientLoginId = getString(epay_params, "clientLoginId");
        response.clientLoginToken = getString(epay_params, "clientLoginToken");
        response.accountId = getString(epay_params, "accountId");
        response.platformSign = getString(epay_params, "platformSign");
        response.appPlatformId = getString(epay_params, "appPlatformId");
        response.orderPlatformId = getString(epay_params, "orderPlatformId");
        response.platformSignExpireTime = getLong(epay_params, "platformSignExpireTime");
        response.clientTimeStamp = getLong(epay_params, "clientTimeStamp");
        response.bizParamInfo = getString(epay_params, "bizParamInfo");
        return response;
    }
}
