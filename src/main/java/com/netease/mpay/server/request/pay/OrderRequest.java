package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A request about one order of the player: a path under the game's order, with the player's id and
 * token as its params.
 */
public abstract class OrderRequest extends BaseRequest {
    private final String playerId;
    private final String token;

    protected OrderRequest(int method, String gameId, String orderId, String action, String playerId, String token) {
        super(method, "/games/" + gameId + "/orders/" + orderId + action);
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        return params;
    }
}
