/*
 * Computes grid cell offsets so each row of spanCount columns shares the horizontal spacing evenly
 * and rows are separated by bottomSpacing. When a special item is present, it gets no offsets and
 * the items after it restart column counting.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;

public class GridSpacingDecoration extends ItemOffsetDecoration {

    private int spacing;
    private int bottomSpacing;
    private int spanCount;

    public GridSpacingDecoration(int spacing, int bottomSpacing, int spanCount) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getOffsets(Rect outRect, int itemCount, int position, int specialIdx) {
        int spacing = this.spacing;
        // Each cell keeps spacing*(n-1)/n of horizontal inset, truncated. For spacing 12 and 3
        // columns that is 8, split by column as left 0/4/8 and right 8/4/0.
        int scaledSpacing = spacing * (spanCount - 1) / spanCount;

        boolean isLastRow;
        if (specialIdx < 0) {
            int row = position % spanCount;
            int left = (spacing - scaledSpacing) * row;
            int right = (scaledSpacing - left);
            // With 7 items in 3 columns, only position 6 (column 0, 6 >= 4) counts as the last row
            // and loses its bottom gap. Position 5 (column 2) would need 6, so it keeps its gap.
            isLastRow = position >= itemCount + row - spanCount;
            outRect.set(left, 0, right, isLastRow ? 0 : bottomSpacing);
            return;
        }
        if (specialIdx == position) {  // the special item itself
            outRect.set(0, 0, 0, 0);
        } else if (specialIdx > position) {  // items before the special item
            int left = (spacing - scaledSpacing) * (position % spanCount);
            // Only rows above the row holding item specialIdx-1 keep the bottom gap, so nothing
            // extra sits directly above the special item.
            outRect.set(left, 0, scaledSpacing - left,  position / spanCount < (specialIdx - 1) / spanCount ? bottomSpacing : 0);
        } else {  // items after the special item
            // Columns after the special item are counted from specialIdx + 1.
            int left = (spacing - scaledSpacing) * ((position - specialIdx - 1) % spanCount);
            outRect.set(left, 0, scaledSpacing - left, position >= itemCount - position % spanCount - 1 ? 0 : bottomSpacing);
        }
    }

}
