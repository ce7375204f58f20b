package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * An order paid by scanning a QR code in another app: the code's text, the paying app's name and
 * icon, the id the order's state is polled with and how often (milliseconds).
 */
public class QrCodeOrder {
    public String orderId;
    public String qrCodeContent;
    public String scanAppName;
    public String iconUrl;
    public long pollParams;

    public QrCodeOrder(JSONObject json) {
        orderId = OrderInit.optString(json, "order_id");
        qrCodeContent = OrderInit.optString(json, "qrcode");
        scanAppName = OrderInit.optString(json, "scan_app_name");
        iconUrl = OrderInit.optString(json, "icon_url");
        pollParams = json.optLong("poll_interval", 2000);
    }
}
