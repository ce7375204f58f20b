/*
 * Enlarges a view's touchable area through its parent's TouchDelegate, with dp-to-px helpers to
 * size the margins. Expansion runs in a Runnable posted to the parent and marks the view with a
 * tag that checkExpandViewTag reads. restoreViewTouchDelegate posts an empty-bounds delegate in
 * its place.
 */
package com.netease.ntunisdk.core.others;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {

    /**
     * 控件扩大点击范围
     * @param view 控件
     * @param expandTouchWidth 扩大的触摸范围
     */
    public static void expandViewTouchDelegateDp(final View view, final int expandTouchWidth) {
        int px = dp2px(expandTouchWidth);
        expandViewTouchDelegate(view, px, px, px, px);
    }

    /**
     * 控件扩大点击范围
     * @param view 控件
     * @param expVerDp 竖线扩大的触摸范围
     * @param expHorDp 横线扩大的触摸范围
     */
    public static void expandViewTouchDelegateDp(final View view, final int expVerDp, final int expHorDp) {
        int verPx = dp2px(expVerDp);
        int horPx = dp2px(expHorDp);
        // The arguments map to top, bottom, left and right. So expHorDp widens the top and bottom
        // edges, and expVerDp widens the left and right ones.
        expandViewTouchDelegate(view, horPx, horPx, verPx, verPx);
    }

    public static boolean checkExpandViewTag(View view) {
        // True only after expandViewTouchDelegate has stored the string "1" under this tag key.
        // Restoring does not clear the tag.
        return view != null && ("1").equals(view.getTag(-60876));
    }

    public static int dp2px(float expandTouchWidth) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Uses the system display density and adds 0.5 before the int cast to round to nearest: 10
        // dp at density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (expandTouchWidth * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static int px2dp(float px) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which is cast to 10
        // dp.
        return (int) (px / scale + 0.5f);
    }

    public static void restoreViewTouchDelegate(final View view) {
        if(view == null || view.getParent() == null) {
            return;
        }

        View parentView = (View) view.getParent();
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bounds.setEmpty();

                // An empty rectangle contains no touch point, so this delegate forwards nothing
                // and takes the place of the parent's earlier expansion.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
           }
        });
    }

    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        if(view == null || view.getParent() == null) {
            return;
        }

        View parentView = (View) view.getParent();
        // Posting defers the work until the parent's message queue runs. By then the view normally
        // has a layout, so getHitRect gives real coordinates.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // The view is enabled here as a side effect, whatever its prior state.
                view.setEnabled(true);
                view.getHitRect(bounds);

                // Each margin pushes its edge outward: hit rect (100, 200, 150, 250) with 20 px on
                // every side becomes (80, 180, 170, 270).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // The parent is checked again because the view may have been detached before the
                // Runnable ran. A parent holds one TouchDelegate, so expanding a sibling later
                // replaces this one.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                    view.setTag(-60876, "1");
                }
            }
        });
    }
}
