/*
 * Tells the server how an externally handled payment ended, converting the client's pay status
 * into a server code when the parameters are built.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Reports the outcome of an external payment. It reads nothing from the reply.
 */
public class PayCallbackRequest extends BaseRequest {

    String uid;
    String orderId;
    /**
     * Holds the raw client status; conversion happens only in getParams.
     */
    int status;

    public PayCallbackRequest(String uid, String orderId, int status) {
        super(1, "/api/qrcode/external_pay_callback");
        this.uid = uid;
        this.orderId = orderId;
        this.status = status;
    }

    /**
     * Maps 0 to 1, both 1 and 4 to 2, and every other value, such as 2, 3 or -1, to 3, so the
     * server only ever receives 1, 2 or 3.
     */
    int toStatusCode(int clientPayStatus) {
        switch(clientPayStatus) {
        case 0:
            return 1;
        case 1:
        case 4:
            return 2;
        default:
            return 3;
        }
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new NameValuePair("uid", uid));
        p.add(new NameValuePair("order_id", orderId));
        p.add(new NameValuePair("status", String.valueOf(toStatusCode(status))));
        return p;
    }
}
