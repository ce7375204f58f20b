/*
 * Adds the configured bottom gap under each list item except the special item, the item just
 * before it and the last item, which all get zero offsets.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;

public class BottomSpacingDecoration extends ItemOffsetDecoration{

    private int spacing;

    public BottomSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getOffsets(Rect outRect, int itemCount, int position, int specialIdx) {
        boolean isSpecialItem = specialIdx == position;
        boolean isLastRegularItem = position == specialIdx - 1 || position == itemCount - 1;
        outRect.set(0, 0, 0, isSpecialItem || isLastRegularItem ? 0 : spacing);
    }

}
