package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The real-name state of an account: whether it is set and verified.
 */
public class RealNameResponse {
    public boolean realnameSet;
    public boolean realnameVerified;

    public RealNameResponse(JSONObject json) {
        realnameSet = json.optBoolean("realname_set");
        realnameVerified = json.optBoolean("realname_verified");
    }
}
