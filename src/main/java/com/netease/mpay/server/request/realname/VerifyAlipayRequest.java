/*
 * Sends an Alipay auth code and app id together with the user's session, so the server can verify
 * the realname through Alipay. The response is parsed into an AlipayRealnameResult with masked
 * name and ID values and a verify ticket.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayRealnameResult;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAlipayRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;
    String appId;
    String authCode;

    public VerifyAlipayRequest(String deviceId, String userId, String token, String appId, String authCode) {
        super(1, "/api/users/realname/verify_by_alipay");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.appId = appId;
        this.authCode = authCode;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("app_id", appId));
        params.add(new NameValuePair("auth_code", authCode));
        return params;
    }

    @Override
    public AlipayRealnameResult parseResponse(Context context, JSONObject object) throws JSONException {
        // Every field is read with getString, so a missing key throws JSONException. The exception
        // is need_aas, which becomes false when absent.
        AlipayRealnameResult r = new AlipayRealnameResult();
        r.realnameType = object.getString("realname_type");
        r.needAas = object.optBoolean("need_aas");
        //掩码姓名
        r.maskRealname = object.getString("mask_realname");
        r.idRegion = object.getString("id_region");
        //证件号掩码
        r.maskIdNum = object.getString("mask_id_num");
        // This is a plain string, so it can be passed to UpdateRealnameRequest.setVerifyTicket.
        r.verifyTicket = object.getString("verify_ticket");
        return r;
    }
}
