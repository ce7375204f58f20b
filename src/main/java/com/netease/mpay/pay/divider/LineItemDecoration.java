/*
 * Draws a divider drawable below each attached child of a RecyclerView except the last one. Each
 * line spans the list width inside its padding, further inset by the child's own horizontal
 * padding.
 */
package com.netease.mpay.pay.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;

public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public LineItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.netease_mpay__img_pay_v3_line);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 leaves no line under the last attached child. Each line
        // starts at the child's bottom plus its bottom margin and is as tall as the drawable's
        // intrinsic height.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top+ divider.getIntrinsicHeight();
            divider.setBounds(left + child.getPaddingLeft(), top, right - child.getPaddingRight(), bottom);
            divider.draw(c);
        }
    }
}
