/*
 * Defines what a fragment must offer to list payment channels and let the user pick one, and the
 * parameter bundle such fragments are built from. SelectorParams carries the channel list, the
 * display limit, a preselected name and two callbacks, and its helpers split the list around the
 * channel whose id is "epay". OnSelectedListener receives the picked item; its default only writes
 * a debug log line.
 */
package com.netease.mpay.pay.fragment3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
import com.netease.mpay.pay.fragment3.data.ChannelStyle;
import com.netease.mpay.pay.listener.PayChannelListener3;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectorFragment extends Fragment {
    public abstract void updateChannels(List<OrderInit.PayChannel> newChannels);

    @Nullable
    @org.jetbrains.annotations.Nullable
    public abstract OrderInit.PayChannel getSelectedChannel();

    public abstract void selectChannel(@NonNull String channelCode);

    public static class SelectorParams {
        public ChannelStyle style = ChannelStyle.DEFAULT;
        public List<OrderInit.PayChannel> channels = new ArrayList<>();
        public int maxCount;
        public String selectedName = "";

        public PayChannelListener3 listener = PayChannelListener3.DEFAULT;
        public OnSelectedListener onSelectedListener = OnSelectedListener.DEFAULT_LISTENER;

        /**
         * Looks up the channel with id "epay"; when there is none it returns PayChannel.EMPTY
         * rather than null, so callers can use the result without a null check.
         */
        public OrderInit.PayChannel getDefaultChannel() {
            OrderInit.PayChannel channel = OrderInit.findChannel(channels, "epay");
            return channel == null ? OrderInit.PayChannel.EMPTY : channel;
        }

        /**
         * Builds a new list that keeps the original order and drops every channel whose id is
         * "epay"; the params list itself is not changed.
         */
        public List<OrderInit.PayChannel> getNonEpayChannels() {
            List<OrderInit.PayChannel> channels = new ArrayList<>();
            for (OrderInit.PayChannel c : this.channels) {
                if (!"epay".equals(c.id)) {
                    channels.add(c);
                }
            }
            return channels;
        }
    }

    public interface OnSelectedListener {
        void onSelect(ChannelItem channelObj);
        OnSelectedListener DEFAULT_LISTENER = new OnSelectedListener() {
            @Override
            public void onSelect(ChannelItem item) {
                Logger2.debug("PLACE_HOLDER warning: OnSelectedListener.onSelect()");
            }
        };
    }
}
