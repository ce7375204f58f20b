/*
 * Square music-item image made of centered layers: a state background of sImgBgSize, then a frame
 * and the track icon at sImgSize, plus an optional download-progress overlay of sImgBgSize on top.
 * All sizes and drawable ids are static and are filled in by AdvisedListAdapter's constructor,
 * which must run before any instance is built. The icon arrives asynchronously from ImageLoader,
 * and the progress overlay is shown, updated and hidden through the three progress methods, in
 * that order.
 */
package com.netease.unisdk.ngvideo.view.bgm;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.helper.ImageLoader;

public class BgmItemImgView extends FrameLayout {
    public static int sImgBgSize;
    public static int sImgSize;

    public static int sUndownBgDrawbleId;
    public static int sSelectedBgDrawbleId;
    public static int sDownloadBgDrawbleId;

    public static int sImgBgDrawbleId;

    private BgmInfo mBgmInfo;

    private ImageView mBgView;
    private ImageView mImgView;

    private BgmItemDownloadProgressView mProgressView;

    public BgmItemImgView(Context context, BgmInfo bgmInfo) {
        super(context);
        mBgmInfo = bgmInfo;
        init();
    }

    private void init() {
        mBgView = new ImageView(getContext());
        mBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // state 2 means the bgm is downloaded
        if (mBgmInfo.state == 2) {
            mBgView.setImageResource(sDownloadBgDrawbleId);
        } else {
            mBgView.setImageResource(sUndownBgDrawbleId);
        }
        int bgSize = sImgBgSize;
        addView(mBgView, createLayoutParams(bgSize, bgSize));

        ImageView imgBgView = new ImageView(getContext());
        imgBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgBgView.setImageResource(sImgBgDrawbleId);
        int imgSize = sImgSize;
        addView(imgBgView, createLayoutParams(imgSize, imgSize));

        mImgView = new ImageView(getContext());
        mImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        int size = sImgSize;
        addView(mImgView, createLayoutParams(size, size));

        ImageLoader.loadImage(mBgmInfo.iconUri, new ImageLoader.ImageLoadListener() {
            @Override
            public void loaded(Bitmap bitmap) {
                // A null bitmap leaves the frame showing with no icon.
                if (bitmap != null) {
                    mImgView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void setBgDrawable(int imgId) {
        mBgView.setImageResource(imgId);
        requestLayout();
    }

    /**
     * Each call adds another overlay and replaces mProgressView; the shared bitmap is the
     * downloaded background, so progress reveals that background from the left.
     */
    public void showProgressView() {
        BgmItemDownloadProgressView.init(getResources(), sDownloadBgDrawbleId);
        mProgressView = new BgmItemDownloadProgressView(getContext());
        int size = sImgBgSize;
        addView(mProgressView, createLayoutParams(size, size));
    }

    public void updateProgressView(int progress) {
        // progress is a percentage; multiplying before dividing keeps precision, e.g. 40 with
        // sImgBgSize 120 gives 48 pixels.
        int width = progress * sImgBgSize / 100;
        mProgressView.updateProgress(width);
    }

    public void hideProgressView() {
        // Hides the overlay but keeps it attached.
        mProgressView.setVisibility(GONE);
    }

    private LayoutParams createLayoutParams(int width, int height) {
        // The WRAP_CONTENT values are overwritten with exact pixel sizes, and every layer is
        // centered, so the smaller layers sit in the middle of the background.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }
}
