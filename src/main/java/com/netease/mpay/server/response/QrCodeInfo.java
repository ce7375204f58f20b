package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/**
 * A fetched QR login code with its images: the code itself and the smaller one of its link (both
 * null when drawing failed).
 */
public class QrCodeInfo {
    public final QrFetchResponse fetchResponse;
    public Bitmap qrCode;
    public Bitmap icon;

    public QrCodeInfo(QrFetchResponse fetchResponse) {
        this.fetchResponse = fetchResponse;
    }
}
