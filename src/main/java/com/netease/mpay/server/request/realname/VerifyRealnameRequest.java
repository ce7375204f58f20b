/*
 * Sends a user's realname, identity region and identity number, with the device and session, to
 * the verify endpoint. The response is parsed into a RealnameResult.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.RealnameResult;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRealnameRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;
    String realname;
    String idRegion;
    String idNum;

    public VerifyRealnameRequest(String deviceId, String userId, String token, String realname, String idRegion, String idNum) {
        super(1, "/api/users/realname/verify");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        // The assignments run in a different order from the parameters, but each field gets the
        // argument with the same name.
        this.idRegion = idRegion;
        this.realname = realname;
        this.idNum = idNum;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        // All six pairs are always sent, even null ones. Unlike UpdateRealnameRequest, nothing
        // here is optional.
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("realname", realname));
        params.add(new NameValuePair("id_region", idRegion));
        params.add(new NameValuePair("id_num", idNum));
        return params;
    }

    @Override
    public RealnameResult parseResponse(Context context, JSONObject object) throws JSONException {
        RealnameResult r = new RealnameResult();
        // A missing realname_type throws JSONException; a missing need_aas becomes false.
        r.realnameType = object.getString("realname_type");
        r.needAas = object.optBoolean("need_aas");
        return r;
    }
}
