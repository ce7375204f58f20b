package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/**
 * A QR-paid order with its pictures: the code and the paying app's icon (null when drawing or
 * loading failed).
 */
public class QrCodeResponse {
    public final QrCodeOrder order;
    public Bitmap qrCode;
    public Bitmap icon;

    public QrCodeResponse(QrCodeOrder order) {
        this.order = order;
    }
}
