package com.netease.mpay.pay.onesteppay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page's request to sign password-free payment: the channel ("alipay" or "epay") and the
 * channel's sign parameters.
 */
public class OneStepPayRequest {
    public final String channel;
    public final String payload;

    private OneStepPayRequest(String channel, String payload) {
        this.channel = channel;
        this.payload = payload;
    }

    /** The request of the page's JSON ({"channel": ..., "payload": ...}), or null when it is no JSON object. */
    public static OneStepPayRequest parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Object payload = object.opt("payload");
            return new OneStepPayRequest(object.optString("channel", null), payload == null ? null : payload.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
