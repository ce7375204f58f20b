package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Sizes a list to its rows, up to maxRows rows (a fractional maxRows shows part of the next row,
 * which hints that the list scrolls).
 */
public class ListLayoutHelper {
    public static void adjustListLayout(Activity activity, View shadow, ListView list, int count, int itemHeightRid, int dividerRid, double maxRows) {
        int itemHeight = activity.getResources().getDimensionPixelSize(itemHeightRid);
        int divider = activity.getResources().getDimensionPixelSize(dividerRid);
        double rows = Math.min(count, maxRows);
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = (int) (rows * itemHeight + Math.max(Math.ceil(rows) - 1, 0) * divider);
        list.setLayoutParams(params);
        list.setDividerHeight(divider);
        if (shadow != null) {
            shadow.requestLayout();
        }
    }
}
