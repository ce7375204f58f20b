package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MobileUploadResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads what a partner app's mobile authorization returned for the account (snsType 1: the
 * signed mobile number, params snsapi_mobile).
 */
public class MobileAuthRequest extends BaseRequest {
    String gameId;
    String deviceId;
    String userId;
    String token;
    String deviceKey;
    int snsType;
    Map params;

    public MobileAuthRequest(String gameId, String deviceId, String userId, String token, String deviceKey, int snsType, Map params) {
        super(1, "/api/users/mobile/auth");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.deviceKey = deviceKey;
        this.snsType = snsType;
        this.params = params;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("game_id", gameId));
        list.add(new NameValuePair("device_id", deviceId));
        list.add(new NameValuePair("user_id", userId));
        list.add(new NameValuePair("token", token));
        list.add(new NameValuePair("sns_type", String.valueOf(snsType)));
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            list.add(new NameValuePair(String.valueOf(e.getKey()), String.valueOf(e.getValue())));
        }
        return list;
    }

    @Override
    public MobileUploadResponse parseResponse(Context context, JSONObject response) {
        return new MobileUploadResponse();
    }
}
