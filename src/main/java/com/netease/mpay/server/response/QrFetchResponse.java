package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A QR login code the server opened: its id for the status polls, the code the page is opened
 * with, an optional link (shown as a second, smaller code), the tips shown beside it and the poll
 * interval in milliseconds.
 */
public class QrFetchResponse {
    public String qrCodeId;
    public String code;
    public String link;
    public String tips;
    public long pollInterval;

    public QrFetchResponse(JSONObject json) {
        qrCodeId = OrderInit.optString(json, "qrcode_id");
        code = OrderInit.optString(json, "code");
        link = OrderInit.optString(json, "link");
        tips = OrderInit.optString(json, "tips");
        pollInterval = json.optLong("poll_interval", 2000);
    }
}
