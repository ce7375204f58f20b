/*
 * Base class for the pay-channel list decorations. The RecyclerView callback finds the special
 * item (view type 2) in a PayChannelAdapter. It then passes the item count, the view's adapter
 * position and that index to the subclass's getOffsets, which fills outRect. Other adapters pass
 * -1 as the index.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.pay.adapter.PayChannelAdapter;

import java.util.ArrayList;

public abstract class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    public abstract void getOffsets(Rect outRect, int itemCount, int position, int specialIdx);

    /**
     * Linear scan that returns the first index whose item has view type 2. It returns -1 when the
     * list is null or holds no such item, and it skips null entries.
     */
    private int findSpecialItemIndex(PayChannelAdapter adapter) {
        ArrayList<PayChannelAdapter.ChannelItem> list = adapter.getItems();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PayChannelAdapter.ChannelItem item = list.get(i);
                if (item != null && 2 == item.viewType) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A ClassCastException or NullPointerException thrown while computing offsets is logged,
        // and the superclass's default offsets are applied instead. The normal path returns before
        // reaching that fallback.
        try {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter == null) {
                return;
            }

            int specialIdx = - 1;
            if (adapter instanceof PayChannelAdapter) {
                specialIdx = findSpecialItemIndex((PayChannelAdapter) adapter);
            }
            getOffsets(outRect, adapter.getItemCount(), parent.getChildAdapterPosition(view), specialIdx);
            return;
        } catch (ClassCastException classCastException) {
            Logger2.logException(classCastException);
        } catch (NullPointerException nullPointerException) {
            Logger2.logException(nullPointerException);
        }

        super.getItemOffsets(outRect, view, parent, state);
    }
}
