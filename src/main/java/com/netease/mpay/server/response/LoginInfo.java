package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The state of a QR login code: 0 waiting, 1 scanned, 2 confirmed; a confirmed code carries the
 * result with the code the login goes on with.
 */
public class LoginInfo {
    public int status;
    public Result result;

    public static class Result {
        public String code;

        public Result(String code) {
            this.code = code;
        }
    }

    public LoginInfo(JSONObject json) {
        status = json.optInt("status");
        JSONObject r = json.optJSONObject("result");
        result = r == null ? null : new Result(OrderInit.optString(r, "code"));
    }
}
