package com.netease.mpay.aas.origin.net;

import org.json.JSONObject;

/**
 * A reply of the anti-addiction server: code 0 is success, any other code an error that
 * AasManager.handleError routes.
 */
public class BaseResponse {
    public int code;
    public String message;

    public BaseResponse(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message", null);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
