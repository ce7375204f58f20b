package com.netease.mpay.pay.fragment3.data;

import com.netease.mpay.server.response.OrderInit;

/**
 * The id of the channel a selector list has chosen; EMPTY when none is.
 */
public class ChannelItem {
    public static final ChannelItem EMPTY = new ChannelItem(null);

    public final String channelId;

    public ChannelItem(String channelId) {
        this.channelId = channelId;
    }

    public static ChannelItem of(OrderInit.PayChannel channel) {
        return channel == null ? EMPTY : new ChannelItem(channel.id);
    }

    @Override
    public String toString() {
        return "ChannelItem{" + channelId + "}";
    }
}
