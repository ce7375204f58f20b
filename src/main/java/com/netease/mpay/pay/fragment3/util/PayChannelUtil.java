package com.netease.mpay.pay.fragment3.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.server.response.OrderInit;

import java.util.List;

/**
 * Helpers of the channel lists: finding a channel, scrolling to it and filling its tag texts.
 */
public class PayChannelUtil {

    /** The index of the channel with this id, or -1. */
    public static int indexOfChannel(List<OrderInit.PayChannel> channels, String channelId) {
        for (int i = 0; channels != null && i < channels.size(); i++) {
            if (channels.get(i) != null && TextUtils.equals(channels.get(i).id, channelId)) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the page so that the list's row at position comes into view. */
    public static void scrollToPosition(final NestedScrollView scrollView, final RecyclerView list, final int position) {
        if (scrollView == null || list == null || position < 0) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager manager = list.getLayoutManager();
                View row = manager == null ? null : manager.findViewByPosition(position);
                if (row != null) {
                    scrollView.smoothScrollTo(0, list.getTop() + row.getTop());
                }
            }
        });
    }

    /** Scrolls the list so that the row at position starts offset pixels below its top. */
    public static void scrollToPosition(RecyclerView list, int position, int offset) {
        if (list == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        } else {
            list.scrollToPosition(position);
        }
    }

    /** Shows the channel's tag (e.g. "recommended"); hidden when it has none. */
    public static void showHotTag(OrderInit.PayChannel channel, TextView view) {
        showText(channel == null ? null : channel.hotTag, view);
    }

    public static void showDiscountInfo(String discountInfo, TextView view) {
        showText(discountInfo, view);
    }

    public static void showOtherInfo(String otherInfo, TextView view) {
        showText(otherInfo, view);
    }

    private static void showText(String text, TextView view) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** How many spaces of the view's font cover width pixels (a logo drawn over the text's start). */
    public static int calcSpaceNum(int width, TextView view) {
        float space = view.getPaint().measureText(" ");
        return space <= 0 ? 0 : (int) Math.ceil(width / space);
    }

    public static void setLabelWithSpaces(int spaceNum, String label, TextView view) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < spaceNum; i++) {
            text.append(' ');
        }
        view.setText(text.append(label == null ? "" : label));
    }
}
