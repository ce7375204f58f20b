package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.urslogin.UrsRelatedMobilesResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Looks up the mobiles a mail account is related to, for a login by an SMS code sent to one of them.
 */
public class UrsLoginRequest extends BaseRequest {
    String gameId;
    String account;

    public UrsLoginRequest(String gameId, String account) {
        super(0, "/api/users/login/urs/related_mobiles");
        this.gameId = gameId;
        this.account = account;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("account", account));
        return params;
    }

    @Override
    public UrsRelatedMobilesResponse parseResponse(Context context, JSONObject response) {
        return new UrsRelatedMobilesResponse(account, response);
    }
}
