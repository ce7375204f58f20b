/*
 * Starts a one-step Epay payment for an order. The constructor builds the order-scoped path.
 * getParams adds the player credentials, a screen-orientation code and the cashier style from the
 * shared PayContext singleton. parseResponse copies the "epay_params" object into an
 * EpayOneStepPaymentResponse.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.pay.PayContext;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.tag.RequestTag;
import com.netease.mpay.server.response.EpayOneStepPaymentResponse;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EpayOneStepPaymentRequest extends BaseRequest implements RequestTag {
    String playerId;
    String token;
    /**
     * The field is boxed so that three states can be sent: null, true and false.
     */
    Boolean screenOrientation;

    public EpayOneStepPaymentRequest(String prodCode, String playerId, String token, String orderId, Boolean screenOrientation) {
        super(0, StringBuildHelper.concat5("/games/",
                prodCode,
                "/orders/",
                orderId,
                "/payments/epay/one_step_payment"));
        this.playerId = playerId;
        this.token = token;
        this.screenOrientation = screenOrientation;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context ctx) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        // The Boolean maps to a three-way code: null sends "0", true sends "1" and false sends
        // "2". Unboxing happens only after the null check, so a null orientation never throws
        // here.
        params.add(new NameValuePair("screen_orientation", this.screenOrientation == null ? "0" : (this.screenOrientation ? "1" : "2")));
        // The pay style is read from the PayContext singleton when the params are built, not when
        // the request is constructed. If it changes in between, the newer value is what gets sent.
        params.add(new NameValuePair("pay_cashier_type", String.valueOf(PayContext.getInstance().getPayStyle())));
        return params;
    }

    @Override
    public EpayOneStepPaymentResponse parseResponse(Context ctx, JSONObject result) throws JSONException {
        EpayOneStepPaymentResponse response = new EpayOneStepPaymentResponse();
        // Unlike the bind-card reply, this object also yields epayClientId and clientOrderId. The
        // two time fields are again read as longs.
        JSONObject epay_params = BaseRequest.getJsonObject(result, "epay_params");
        response.accountType = getString(epay_params, "accountType");
        response.clientLoginId = getString(epay_params, "clientLoginId");
        response.clientLoginToken = getString(epay_params, "clientLoginToken");
        response.epayClientId = getString(epay_params, "epayClientId");
        response.accountId = getString(epay_params, "accountId");
        response.platformSign = getString(epay_params, "platformSign");
        response.appPlatformId = getString(epay_params, "appPlatformId");
        response.orderPlatformId = getString(epay_params, "orderPlatformId");
        response.platformSignExpireTime = getLong(epay_params, "platformSignExpireTime");
        response.clientTimeStamp = getLong(epay_params, "clientTimeStamp");
        response.clientOrderId = getString(epay_params, "clientOrderId");
        response.bizParamInfo = getString(epay_params, "bizParamInfo");
        return response;
    }
}
