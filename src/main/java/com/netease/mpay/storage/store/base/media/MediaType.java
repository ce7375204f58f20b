package com.netease.mpay.storage.store.base.media;

import android.graphics.Bitmap;

/** The picture formats a backup can be saved in. */
public enum MediaType {
    IMAGE_JPEG("image/jpeg", Bitmap.CompressFormat.JPEG);

    public final String mimeType;
    final Bitmap.CompressFormat format;

    MediaType(String mimeType, Bitmap.CompressFormat format) {
        this.mimeType = mimeType;
        this.format = format;
    }
}
