package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.netease.mpay.R;
import com.netease.mpay.widget.ViewUtils;

/**
 * A small bubble above the terms line asking to agree to them first.
 */
public class PrivacyTip {
    private final Activity activity;
    private final View anchor;
    private PopupWindow popup;

    public PrivacyTip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void show() {
        if (popup != null && popup.isShowing() || anchor.getWindowToken() == null || ViewUtils.isFinishing(activity)) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__privacy_tip, null);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight());
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
