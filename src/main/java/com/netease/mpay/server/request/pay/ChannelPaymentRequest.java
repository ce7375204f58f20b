package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.PayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits an order for payment through one pay channel: the wallet params and, for a page
 * payment, its URL; a refused channel answers success false with its message.
 */
public class ChannelPaymentRequest extends BaseRequest {
    String playerId;
    String token;
    String channelId;

    public ChannelPaymentRequest(String gameId, String playerId, String token, String orderId, String channelId) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/channel");
        this.playerId = playerId;
        this.token = token;
        this.channelId = channelId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", playerId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("channel_id", channelId));
        return params;
    }

    @Override
    public PayOrderResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return new PayOrderResponse(response);
    }
}
