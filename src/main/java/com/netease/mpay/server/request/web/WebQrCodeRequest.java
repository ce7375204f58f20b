package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * The page a QR login code opens on the scanning phone; its URL is what the QR image holds.
 */
public class WebQrCodeRequest extends BaseRequest {
    String gameId;
    String code;

    public WebQrCodeRequest(String gameId, String code) {
        super(0, "/api/qrcode/scan");
        this.gameId = gameId;
        this.code = code;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("code", code));
        return params;
    }
}
