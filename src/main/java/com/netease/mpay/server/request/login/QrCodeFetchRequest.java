package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.QrFetchResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a QR login on this device: answered with the code to show, its id for the status polls
 * and how often to poll.
 */
public class QrCodeFetchRequest extends BaseRequest {
    String gameId;
    String deviceId;

    public QrCodeFetchRequest(String gameId, String deviceId) {
        super(1, "/api/qrcode/login/create");
        this.gameId = gameId;
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        return params;
    }

    @Override
    public QrFetchResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new QrFetchResponse(response);
    }
}
