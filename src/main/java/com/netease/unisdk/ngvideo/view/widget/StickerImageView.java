/*
 * A sticker whose content is an ImageView, handed to StickerView through getMainView, plus an
 * owner id string. The image setters and getImageBitmap use that ImageView directly, so they
 * depend on getMainView having run first.
 */
package com.netease.unisdk.ngvideo.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class StickerImageView extends StickerView {

	private ImageView iv_main;
	private String owner_id = null;

	public StickerImageView(Context context) {
		super(context);
	}

	public StickerImageView(Context context, int stickerId, int width) {
		super(context, stickerId, width);
	}

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOwnerId(String ownerId) {
		owner_id = ownerId;
	}

	public String getOwnerId() {
		return owner_id;
	}

	@Override
	public View getMainView() {
		// Created on the first call only, so later calls return the same ImageView.
		if (iv_main == null) {
			iv_main = new ImageView(getContext());
			iv_main.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return iv_main;
	}

	public void setImageBitmap(Bitmap bm) {
		iv_main.setImageBitmap(bm);
	}

	public void setImageResource(int resId) {
		iv_main.setImageResource(resId);
	}

	public void setImageDrawable(Drawable drawable) {
		iv_main.setImageDrawable(drawable);
	}

	public Bitmap getImageBitmap() {
		// Expects the current drawable to be a BitmapDrawable. Any other drawable type makes the
		// cast throw.
		return ((BitmapDrawable) iv_main.getDrawable()).getBitmap();
	}

}
