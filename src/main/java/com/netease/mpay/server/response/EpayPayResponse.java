package com.netease.mpay.server.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * How an order is paid with the wallet: in its SDK with the params, or on its web checkout when
 * the reply names one (epayData).
 */
public class EpayPayResponse extends EpayPayParams {
    public String epayData;

    public EpayPayResponse(JSONObject json) {
        super(json.optJSONObject("epay_params") != null ? json.optJSONObject("epay_params") : new JSONObject());
        epayData = OrderInit.optString(json, "pay_url");
    }

    public boolean isSdkPay() {
        return TextUtils.isEmpty(epayData);
    }
}
