package com.netease.mpay.pay.onesteppay;

import android.app.Activity;

import com.netease.mpay.pay.EpayPayProcessor;
import com.netease.mpay.server.response.EpayParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the wallet's password-free payment signing with the parameters a web page passed; the
 * listener hears whether it was signed.
 */
public class EpayOneStepPay {
    private final Activity activity;

    public EpayOneStepPay(Activity activity, String productId, String userId) {
        this.activity = activity;
    }

    public void sign(String payload, EpayPayProcessor.EpayPayResultListener listener) {
        EpayParams params;
        try {
            params = new EpayParams(new JSONObject(payload == null ? "" : payload));
        } catch (JSONException e) {
            listener.onFailure();
            return;
        }
        new EpayPayProcessor(activity, listener).openPasswdFreePay(params);
    }
}
