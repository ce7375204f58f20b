package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The QR code of an order in a pay channel. The first call (no QR token) opens it and is
 * answered with a token; a call with the token is answered with the code's text ("qrcode") once
 * it is ready, else with the token to ask again with. The reply is handed back as it is.
 */
public class ChannelQrCodeRequest extends BaseRequest {
    String playerId;
    String token;
    String channelId;
    String qrToken;

    public ChannelQrCodeRequest(String gameId, String playerId, String token, String orderId, String channelId, String qrToken) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/qrcode");
        this.playerId = playerId;
        this.token = token;
        this.channelId = channelId;
        this.qrToken = qrToken;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("channel_id", channelId));
        if (qrToken != null) {
            params.add(new NameValuePair("qr_token", qrToken));
        }
        return params;
    }

    @Override
    public JSONObject parseResponse(Context context, JSONObject response) {
        return response;
    }
}
