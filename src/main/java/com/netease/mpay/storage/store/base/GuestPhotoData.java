package com.netease.mpay.storage.store.base;

import android.graphics.Bitmap;

/** The picture a guest's backup is saved in (the guest's card), with the name shown on it. */
public class GuestPhotoData {
    public final Bitmap bitmap;
    public final String nickname;

    public GuestPhotoData(Bitmap bitmap, String nickname) {
        this.bitmap = bitmap;
        this.nickname = nickname;
    }
}
