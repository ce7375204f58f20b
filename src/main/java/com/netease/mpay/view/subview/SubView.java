/*
 * Base for panels bound to a view found in the activity, holding the activity, root view, data and
 * a typed listener; show builds the panel through render once and after that only logs and toggles
 * visibility.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.ViewUtils;

public abstract class SubView<D, L extends SubViewListener> {
	protected Activity activity;
	protected View rootView;
	protected D data;
	protected L listener;
	/**
	 * True until the first show has run render.
	 */
	private boolean rendered;

	public SubView(Activity activity, View rootView, D data, L listener) {
		this.activity = activity;
		this.rootView = ViewUtils.setupView(activity, rootView);
		this.data = data;
		this.listener = listener;
		this.rendered = true;
	}

	/**
	 * Does not re-render; render has already read data if the panel was shown.
	 */
	public void setData(D data) {
		this.data = data;
	}

	public Activity getActivity() {
		return activity;
	}

	public void show() {
		if (rootView == null) {
			return;
		}
		if (rendered) {
			render();
			rendered = false;
		} else {
			logRepresent();
		}
		rootView.setVisibility(View.VISIBLE);
	}

	public void logRepresent() {
		Logger2.log("represent " + getClass().getSimpleName());
	}

	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}
	
	// 首次show时render
	public abstract void render();
	public boolean isSkippable() {
		return false;
	}
	
	public boolean isBlocking() {
		return false;
	}

	public boolean isCloseable() {
		return true;
	}
}
