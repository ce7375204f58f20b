/*
 * Draws a left-aligned slice of a shared bitmap whose width grows with download progress. The
 * static bitmap and paint are created once by init and reused by every instance, so init must run
 * before any instance draws or updates; BgmItemImgView.showProgressView calls it before creating
 * one.
 */
package com.netease.unisdk.ngvideo.view.bgm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class BgmItemDownloadProgressView extends View {
    private static Paint sPaint;
    private static Bitmap sBitmap;

    /**
     * Zero width, so nothing is drawn until updateProgress; the height reads sImgBgSize at
     * construction.
     */
    private Rect mSrcRect = new Rect(0, 0, 0, BgmItemImgView.sImgBgSize);
    private Rect mDestRect = new Rect(0, 0, 0, BgmItemImgView.sImgBgSize);

    public static void init(Resources res, int id) {
        if (sBitmap == null) {
            sBitmap = BitmapFactory.decodeResource(res, id);
        }
        if (sPaint == null) {
            sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sPaint.setFilterBitmap(true);
            sPaint.setDither(true);
        }
    }

    public BgmItemDownloadProgressView(Context context) {
        super(context);
    }

    public void updateProgress(int width) {
        // Within 20 pixels of the bitmap's width the slice snaps to full size: with a 100-pixel
        // bitmap and sImgBgSize 100, width 85 becomes 100.
        if (width >= (sBitmap.getWidth() - 20)) {
            width = BgmItemImgView.sImgBgSize;
        }

        // Source and destination rectangles match, so the slice is drawn unscaled.
        mSrcRect.set(0, 0, width, BgmItemImgView.sImgBgSize);
        mDestRect.set(0, 0, width, BgmItemImgView.sImgBgSize);

        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(sBitmap, mSrcRect, mDestRect, sPaint);
    }
}
