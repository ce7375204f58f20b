/*
 * Builds the page request that verifies an e-card for one order of a game. The e-card id and token
 * are sent as parameters.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.server.request.tag.RequestTag;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

public class EcardVerifyRequest extends WebRequest implements RequestTag {
    String ecardId;
    String token;

    public EcardVerifyRequest(String gameId, String ecardId, String token, String orderId) {
        // The path is made from the game id and order id placed around fixed segments, so both ids
        // are needed to build it.
        super(StringBuildHelper.concat5("/games/", gameId, "/orders/", orderId, "/payments/ecard/verify.html"));
        this.ecardId = ecardId;
        this.token = token;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        // The e-card id goes under the key "id".
        params.add(new NameValuePair("id", ecardId));
        params.add(new NameValuePair("token", token));
        return params;
    }
}
