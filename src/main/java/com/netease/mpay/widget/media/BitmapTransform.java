package com.netease.mpay.widget.media;

import android.graphics.Bitmap;

/** A change applied to a loaded picture before it is cached and shown. */
public interface BitmapTransform {
    /** Tells transforms apart in cache keys; 1 stands for no transform. */
    int getType();

    Bitmap transform(Bitmap source);
}
