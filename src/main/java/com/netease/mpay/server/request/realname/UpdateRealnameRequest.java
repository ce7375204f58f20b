/*
 * Submits a user's realname, identity region and number, optionally with a mobile number, ticket,
 * verify ticket and face token. The two chained setters must run before getParams, because
 * getParams reads every field when it builds the list. The response becomes a RealnameResult
 * holding the realname type and the need_aas flag.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.RealnameResult;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRealnameRequest extends BaseRequest {

    private String deviceId;
    private String userId;
    private String token;
    private String realname;
    private String idRegion;
    private String idNum;
    private String mobile;
    private String mobileRegion;
    /**
     * verifyTicket and faceToken have no constructor argument and stay null unless their setters
     * are called.
     */
    private String ticket;
    private String verifyTicket;
    private String faceToken;

    /**
     * The argument order is mobileRegion and then mobile, which is the reverse of the field
     * declarations, so callers must pass them in this order.
     */
    public UpdateRealnameRequest(String deviceId, String userId, String token, String realname, String idRegion, String idNum, String mobileRegion, String mobile, String ticket) {
        super(1, "/api/users/realname/update_by_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
        this.ticket = ticket;
        this.mobileRegion = mobileRegion;
        this.mobile = mobile;
    }

    /**
     * Returns this for chaining, as in new
     * UpdateRealnameRequest(...).setFaceToken(t).setVerifyTicket(v).
     */
    public UpdateRealnameRequest setFaceToken(String faceToken) {
        this.faceToken = faceToken;
        return this;
    }

    public UpdateRealnameRequest setVerifyTicket(String verifyTicket) {
        this.verifyTicket = verifyTicket;
        return this;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));

        params.add(new NameValuePair("realname", realname));
        params.add(new NameValuePair("id_region", idRegion));
        params.add(new NameValuePair("id_num", idNum));

        // mobile_region goes only with a non-empty mobile, so a region set without a mobile is
        // dropped.
        if (!TextUtils.isEmpty(mobile)) {
            params.add(new NameValuePair("mobile", mobile));
            params.add(new NameValuePair("mobile_region", mobileRegion));
        }
        // Each optional value below is left out when it is null or empty.
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new NameValuePair("ticket", ticket));
        }
        if (!TextUtils.isEmpty(verifyTicket)) {
            params.add(new NameValuePair("verify_ticket", verifyTicket));
        }
        if (!TextUtils.isEmpty(faceToken)) {
            params.add(new NameValuePair("face_token", faceToken));
        }
        return params;
    }

    @Override
    public RealnameResult parseResponse(Context context, JSONObject object) throws JSONException {
        RealnameResult r = new RealnameResult();
        // getString throws JSONException when realname_type is missing, which fails the whole
        // parse. optBoolean yields false when need_aas is absent.
        r.realnameType = object.getString("realname_type");
        r.needAas = object.optBoolean("need_aas");
        return r;
    }
}
