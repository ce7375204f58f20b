/*
 * Stacks a filter thumbnail and its selection frame above the filter's name, and forwards
 * selection changes to the thumbnail view.
 */
package com.netease.unisdk.ngvideo.view.filter;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.ngvideo.data.info.FilterInfo;

public class FilterItemView extends LinearLayout {
    private FilterItemImgView mImgView;
    private TextView mNameView;

    public FilterItemView(Context context) {
        super(context);
    }

    public void init(FilterInfo filterInfo) {
        // Clearing the children first means a second call to init replaces the row's content
        // instead of adding to it.
        this.removeAllViews();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mImgView = new FilterItemImgView(getContext(), filterInfo);
        addView(mImgView);

        mNameView = new TextView(getContext());
        mNameView.setText(filterInfo.name);
        mNameView.setGravity(Gravity.CENTER);
        addView(mNameView);
    }

    public void onSelected(boolean isSelected) {
        // init must have run first, because the image view is created there.
        mImgView.onSelected(isSelected);
    }
}
