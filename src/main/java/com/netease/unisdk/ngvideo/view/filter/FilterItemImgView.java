/*
 * Draws a filter thumbnail with a selection frame stacked over it, and keeps the frame's
 * visibility in step with the selected flag of the FilterInfo it shows. The thumbnail is loaded
 * through FilterManager only when the FilterInfo has none yet, and it is then stored on the
 * FilterInfo, so later views of the same entry reuse it.
 */
package com.netease.unisdk.ngvideo.view.filter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.data.info.FilterInfo;

public class FilterItemImgView extends FrameLayout {

    /**
     * Set by the filter list adapters before they build rows, and read each time a frame is
     * created.
     */
    public static int sSelectedBgDrawbleId;

    private FilterInfo mFilterInfo;
    private ImageView mImgView;
    private ImageView mBgView;

    public FilterItemImgView(Context context, FilterInfo filterInfo) {
        super(context);
        mFilterInfo = filterInfo;
        init();
    }

    public void onSelected(boolean isSelected) {
        mFilterInfo.selected = isSelected;
        // The flag is written into the FilterInfo too, so a view built later for the same entry
        // starts in this state.
        mBgView.setVisibility(mFilterInfo.selected ? VISIBLE : GONE);
    }

    private void init() {
        mImgView = new ImageView(getContext());
        if(mFilterInfo.thumbnail == null){
            mFilterInfo.thumbnail = FilterManager.loadFilterThumbnail(getContext(), mFilterInfo.type);
        }
        mImgView.setImageBitmap(mFilterInfo.thumbnail);
        // The size is taken from the bitmap's pixel dimensions, so the thumbnail must be non-null
        // at this point.
        int imgViewWitdh = mFilterInfo.thumbnail.getWidth();
        int imgViewHeight = mFilterInfo.thumbnail.getHeight();
        FrameLayout.LayoutParams imgViewParams = createLayoutParams(imgViewWitdh, imgViewHeight);
        addView(mImgView, imgViewParams);

        mBgView = new ImageView(getContext());
        mBgView.setImageResource(sSelectedBgDrawbleId);
        mBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The frame is 20 px larger in each direction and both views are centered, which leaves 10
        // px on every side: a 100×80 thumbnail gets a 120×100 frame.
        FrameLayout.LayoutParams bgViewParams = createLayoutParams(imgViewWitdh + 20, imgViewHeight + 20);
        addView(mBgView, bgViewParams);

        if (!mFilterInfo.selected) {
            mBgView.setVisibility(View.GONE);
        }

    }

    private FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        return params;
    }
}
