/*
 * Tracks whether a NestedScrollView is scrolled to the bottom of its first child, and reports each
 * fling's velocity to an optional listener after the fling has started.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    /**
     * This starts true, so the view reads as at the bottom until the first scroll change says
     * otherwise.
     */
    private boolean atBottom = true;
    private OnFlingListener flingListener;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);

        if(flingListener != null) {
            flingListener.onFling(velocityY);
        }
    }

    /**
     * This reflects only the most recent onScrollChanged, not a fresh measurement.
     */
    public boolean hasScroll2Bottom() {
        return atBottom;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The content child's height determines the bottom of the ScrollView.
        View view = getChildAt(0);
        int viewHeight = view.getMeasuredHeight();

        // Example: offset 300 plus view height 500 reaches child height 800, so the view is at the
        // bottom.
        if( ( t + getHeight() ) >= viewHeight ) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    public void setOnFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    public interface OnFlingListener {
        void onFling(int velocityY);
    }
}
