package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a mobile number for an SMS login of the given type (7, or 14 for the two-page login) and
 * has the server send the code. The reply carries the token the login goes on with; the two-page
 * login also gets the number and the page to open at.
 */
public class MobileCheckRequest extends BaseRequest {
    String deviceId;
    String mobile;
    int loginType;
    boolean bind;

    public MobileCheckRequest(String deviceId, String mobile, int loginType, boolean bind) {
        super(1, "/api/users/login/mobile/check");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.loginType = loginType;
        this.bind = bind;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("mobile", mobile));
        params.add(new NameValuePair("login_type", String.valueOf(loginType)));
        params.add(new NameValuePair("bind", bind ? "1" : "0"));
        return params;
    }

    @Override
    public LoginResponseC parseResponse(Context context, JSONObject response) throws JSONException {
        String token = getString(response, "verify_token");
        boolean registered = getBoolean(response, "registered");
        boolean ruleAgreed = getBoolean(response, "rule_agreed");
        if (loginType == 14) {
            return new LoginResponseB(token, registered, ruleAgreed, optString(response, "mobile", mobile),
                    optInt(response, "page", 1), optString(response, "service_rule_url", null));
        }
        return new LoginResponseC(token, registered, ruleAgreed);
    }
}
