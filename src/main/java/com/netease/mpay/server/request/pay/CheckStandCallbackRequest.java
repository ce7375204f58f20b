package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Tells the server how the player answered its checkout offer (the callback key and payload the
 * offer came with).
 */
public class CheckStandCallbackRequest extends BaseRequest {
    String playerId;
    String token;
    String callbackKey;
    String callbackPayload;
    boolean confirmed;

    public CheckStandCallbackRequest(String gameId, String playerId, String token, String callbackKey, String callbackPayload, boolean confirmed) {
        super(1, "/games/" + gameId + "/checkstand/callback");
        this.playerId = playerId;
        this.token = token;
        this.callbackKey = callbackKey;
        this.callbackPayload = callbackPayload;
        this.confirmed = confirmed;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("callback_key", callbackKey));
        if (callbackPayload != null) {
            params.add(new NameValuePair("callback_payload", callbackPayload));
        }
        params.add(new NameValuePair("action", confirmed ? "confirm" : "exit"));
        return params;
    }
}
