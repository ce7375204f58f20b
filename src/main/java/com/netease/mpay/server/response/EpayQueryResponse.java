package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The wallet params of an order paid without a password.
 */
public class EpayQueryResponse extends EpayParams {

    public EpayQueryResponse(JSONObject json) {
        super(json);
    }
}
