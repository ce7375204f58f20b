package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.response.QrFetchResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a QR login on this device: answered with the code to show, its id for the status polls
 * and how often to poll.
 */
public class QrCodeFetchRequest extends GameDeviceRequest {
    public QrCodeFetchRequest(String gameId, String deviceId) {
        super("/api/qrcode/login/create", gameId, deviceId);
    }

    @Override
    public QrFetchResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new QrFetchResponse(response);
    }
}
