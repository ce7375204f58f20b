package com.netease.mpay.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.netease.mpay.widget.ViewUtils;

/**
 * A popup under an anchor view. A tap outside closes it unless it is made non-dismissible; every
 * close ends in onDismiss.
 */
public abstract class BasePopup {
    public interface OnShowListener {
        void onShow();
    }

    private PopupWindow window;
    private boolean dismissible = true;

    protected abstract View createContent(Activity activity);

    protected abstract View getAnchor();

    protected abstract int getOffsetX(Activity activity);

    protected abstract int getOffsetY(Activity activity);

    public void onDismiss() {
    }

    public void show(Activity activity, OnShowListener listener) {
        if (isShowing() || ViewUtils.isFinishing(activity) || getAnchor().getWindowToken() == null) {
            return;
        }
        window = new PopupWindow(createContent(activity), getAnchor().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(dismissible);
        window.setFocusable(dismissible);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BasePopup.this.onDismiss();
            }
        });
        window.showAsDropDown(getAnchor(), getOffsetX(activity), getOffsetY(activity));
        if (listener != null) {
            listener.onShow();
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            window.dismiss();
        }
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        if (window != null) {
            window.setOutsideTouchable(dismissible);
            window.setFocusable(dismissible);
            if (window.isShowing()) {
                window.update();
            }
        }
    }
}
