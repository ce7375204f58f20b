/*
 * Turns a source bitmap into a circular one and reports type 2, which ImageRequest puts into its
 * cache key.
 */
package com.netease.mpay.widget.media;

import android.graphics.Bitmap;

import com.netease.mpay.widget.BitmapUtils;

public class DefaultBitmapTransform implements BitmapTransform{

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.toCircleBitmap(source);
    }
}
