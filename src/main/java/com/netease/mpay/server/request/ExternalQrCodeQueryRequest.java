/*
 * Builds the query parameters for the external QR code lookup and turns the server's JSON reply
 * into an ExternalQrCodeQueryResponse. getParams supplies the request fields, and parseResponse
 * reads the "qrcode" and "order" objects, falling back to defaults when either one is absent.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.ExternalQrCodeQueryResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExternalQrCodeQueryRequest extends BaseRequest {

    String gameId;
    String uid;
    String orderId;
    String currStatus;

    public ExternalQrCodeQueryRequest(String gameId, String uid, String orderId, String currState) {
        super(0, "/api/qrcode/query_external");

        this.gameId = gameId;
        this.uid = uid;
        this.orderId = orderId;
        this.currStatus = currState;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("uid", uid));
        params.add(new NameValuePair("order_id", orderId));
        // curr_status is sent only when it is non-empty, so a null or "" state leaves the
        // parameter out.
        if (!TextUtils.isEmpty(currStatus)) {
            params.add(new NameValuePair("curr_status", currStatus));
        }

        return params;
    }

    @Override
    public ExternalQrCodeQueryResponse parseResponse(Context context, JSONObject response) {

        ExternalQrCodeQueryResponse res = new ExternalQrCodeQueryResponse();

        JSONObject qrcode = optJsonObject(response, "qrcode");

        // A missing "qrcode" object or "status" field gives 0.
        res.qrcodeStatus = qrcode == null ? 0 : optInt(qrcode, "status", 0);

        JSONObject order = optJsonObject(response, "order");

        // Order status defaults to 1, not 0, when "order" or its "status" field is absent.
        res.orderStatus = order == null ? 1 : optInt(order, "status", 1);
        res.orderSn = optString(order, "sn", "");

        return res;
    }
}
