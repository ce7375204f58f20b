package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.QrCodeOrder;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the QR code payment of a pay order in a channel; a retry names the order it replaces.
 */
public class QrCodeOrderRequest extends BaseRequest {
    String deviceId;
    String payOrder;
    String channel;
    int entryType;
    String prevOrderId;

    public QrCodeOrderRequest(String gameId, String deviceId, String payOrder, String channel, int entryType, String prevOrderId) {
        super(1, "/games/" + gameId + "/qrcode_pay");
        this.deviceId = deviceId;
        this.payOrder = payOrder;
        this.channel = channel;
        this.entryType = entryType;
        this.prevOrderId = prevOrderId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("pay_order", payOrder));
        params.add(new NameValuePair("channel", channel));
        params.add(new NameValuePair("entry_type", String.valueOf(entryType)));
        if (prevOrderId != null) {
            params.add(new NameValuePair("prev_order_id", prevOrderId));
        }
        return params;
    }

    @Override
    public QrCodeOrder parseResponse(Context context, JSONObject response) throws JSONException {
        return new QrCodeOrder(response);
    }
}
