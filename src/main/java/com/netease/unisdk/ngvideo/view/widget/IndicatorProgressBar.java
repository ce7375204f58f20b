/*
 * Horizontal progress bar made from three stacked ImageViews: a full-width background, a progress
 * image whose width follows the progress, and an indicator placed at the progress end. init must
 * run before setMax and setProgress, because they use the views and layout params it creates.
 * Progress is turned into pixels with a step taken from the measured background width divided by
 * the maximum.
 */
package com.netease.unisdk.ngvideo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 局限:横向,背景，进度条大小一致的才能正确显示
 * 
 */

public class IndicatorProgressBar extends FrameLayout {
	private ImageView mBgView;
	private ImageView mProgressView;
	private ImageView mIndicatorView;

	private FrameLayout.LayoutParams mBgLayoutParams;
	private FrameLayout.LayoutParams mProgressLayoutParams;
	private FrameLayout.LayoutParams mIndicatorLayoutParams;

	private int mMax;
	private int mProgress;

	private int mIndicatorMarginOffsets;
	/**
	 * Pixels per progress unit. Zero means it must be recomputed, which setMax forces.
	 */
	private float mStep;

	public IndicatorProgressBar(Context context) {
		super(context);
	}

	public IndicatorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndicatorProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(int progressBgRes, int progressRes, int indicatorRes,
			int indicatorMarginoffsets, boolean isVertical) {
		mBgView = new ImageView(getContext());
		mProgressView = new ImageView(getContext());
		mIndicatorView = new ImageView(getContext());

		mBgView.setImageResource(progressBgRes);
		mBgView.setScaleType(ImageView.ScaleType.FIT_XY);
		mProgressView.setImageResource(progressRes);
		mProgressView.setScaleType(ImageView.ScaleType.FIT_XY);
		mIndicatorView.setImageResource(indicatorRes);
		mIndicatorView.setScaleType(ImageView.ScaleType.FIT_XY);

		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The progress view starts at width 0.
		mBgLayoutParams = new FrameLayout.LayoutParams(-1, -2);
		if (isVertical) {
			mBgLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		}
		mProgressLayoutParams = new FrameLayout.LayoutParams(-1, -2);
		mProgressLayoutParams.width = 0;
		if (isVertical) {
			mProgressLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		}
		mIndicatorLayoutParams = new FrameLayout.LayoutParams(-2, -2);
		mIndicatorLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		addView(mBgView, mBgLayoutParams);
		addView(mProgressView, mProgressLayoutParams);
		addView(mIndicatorView, mIndicatorLayoutParams);
		mIndicatorView.setVisibility(GONE);
		mIndicatorMarginOffsets = indicatorMarginoffsets;
	}

	public void setMax(int max) {
		mMax = max;
		mStep = 0;
	}

	public void setProgress(int progress) {
		// If the background has not been laid out yet, its width is 0, so the step stays 0 and is
		// computed again on the next call.
		if (mStep == 0) {
			mStep = mBgView.getWidth() * 1.0f / mMax;
		}
		this.mProgress = progress;
		updateProgress();
	}

	public int getProgress() {
		return mProgress;
	}

	private void updateProgress() {
		// Example: a 300 px background with max 100 gives a step of 3, so progress 40 gives a
		// width of 120 and the indicator's left margin becomes 120 minus the offset.
		int width = (int) (mStep * mProgress);
		mIndicatorLayoutParams.leftMargin = width - mIndicatorMarginOffsets;
		mProgressLayoutParams.width = width;
		// Pins the indicator to the right edge near the end. Example: background 300, indicator
		// 20, offset 10, width 295: the 5 px left is at most 10, so the margin becomes 280.
		if (mBgView.getWidth() - width <= mIndicatorView.getWidth()
				- mIndicatorMarginOffsets) {
			mIndicatorLayoutParams.leftMargin = mBgView.getWidth()
					- mIndicatorView.getWidth();
		}
		mProgressView.requestLayout();
		// The indicator is hidden at 0 and at or above the maximum.
		if (mProgress >= mMax || mProgress == 0) {
			mIndicatorView.setVisibility(View.GONE);
		} else {
			mIndicatorView.setVisibility(View.VISIBLE);
		}
	}
}
