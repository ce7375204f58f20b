package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.LoginInfo;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the state of a QR login code: 0 waiting, 1 scanned, 2 confirmed (with the code the login
 * goes on with). The last state seen goes along so the server can hold the reply until it changes.
 */
public class BindRequest extends BaseRequest {
    String gameId;
    String qrCodeId;
    String lastStatus;

    public BindRequest(String gameId, String qrCodeId, String lastStatus) {
        super(0, "/api/qrcode/login/status");
        this.gameId = gameId;
        this.qrCodeId = qrCodeId;
        this.lastStatus = lastStatus;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("qrcode_id", qrCodeId));
        if (lastStatus != null) {
            params.add(new NameValuePair("last_status", lastStatus));
        }
        return params;
    }

    @Override
    public LoginInfo parseResponse(Context context, JSONObject response) throws JSONException {
        return new LoginInfo(response);
    }
}
