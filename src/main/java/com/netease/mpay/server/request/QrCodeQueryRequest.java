/*
 * Builds the parameters for the QR code lookup by game id and uuid, and parses the reply into a
 * QrCodeQueryResponse. The "qrcode" object and its status are read with getters under a method
 * that declares JSONException, while login details use an optional lookup. Login details are read
 * only for one status value.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.QrCodeQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeQueryRequest extends BaseRequest {
    String gameId;
    String uuid;
    String currStatus;

    public QrCodeQueryRequest(String gameId, String uuid, String currState) {
        super(0, "/api/qrcode/query");

        this.gameId = gameId;
        this.uuid = uuid;
        this.currStatus = currState;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("uuid", uuid));
        // A null or empty state leaves curr_status out of the request.
        if (!TextUtils.isEmpty(currStatus))
            params.add(new NameValuePair("curr_status", currStatus));

        return params;
    }

    @Override
    public QrCodeQueryResponse parseResponse(Context context, JSONObject response) throws JSONException {

        QrCodeQueryResponse res = new QrCodeQueryResponse();

        JSONObject qrcode = getJsonObject(response, "qrcode");

        res.status = getInt(qrcode, "status");
        // login info is only read for status 2
        if (2 == res.status) {
            JSONObject loginInfo = optJsonObject(response, "login_info");
            // With status 2 but no "login_info", loginInfo stays unassigned. When the object is
            // present, code, src_client_type and login_channel are read with the same getters as
            // the status.
            if (null != loginInfo)
                res.loginInfo = new QrCodeQueryResponse.LoginInfo(getString(loginInfo, "code"), getInt(loginInfo, "src_client_type"), getString(loginInfo,
                        "login_channel"));
        }

        return res;
    }
}
