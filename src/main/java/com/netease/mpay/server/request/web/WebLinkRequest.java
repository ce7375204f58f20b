package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the address of one of the SDK's web pages (a link type, and for named links the page's
 * name) for the account of the token; answered with the page's URL.
 */
public class WebLinkRequest extends BaseRequest {
    String gameId;
    String linkType;
    String linkName;
    String token;
    String[] extraData;

    public WebLinkRequest(String gameId, String linkType, String linkName, String token, String[] extraData) {
        super(1, "/api/web/link");
        this.gameId = gameId;
        this.linkType = linkType;
        this.linkName = linkName;
        this.token = token;
        this.extraData = extraData;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("link_type", linkType));
        if (linkName != null) {
            params.add(new NameValuePair("link_name", linkName));
        }
        if (token != null) {
            params.add(new NameValuePair("token", token));
        }
        for (int i = 0; extraData != null && i < extraData.length; i++) {
            if (extraData[i] != null) {
                params.add(new NameValuePair("extra" + (i + 1), extraData[i]));
            }
        }
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new AlipayOrderResponse(getString(response, "url"));
    }
}
