/*
 * Holds the current payment selection (the chosen channel, a type string and a style) and reads
 * payment methods out of that channel's detail group. Every getter goes through
 * selectedChannel.getDetailGroup(), so selectedChannel must not be set to null; it starts as
 * PayChannel.EMPTY. copy returns a shallow clone that shares the channel and the listener.
 */
package com.netease.mpay.pay.fragment3.data;

import androidx.annotation.Nullable;

import com.netease.mpay.pay.listener.PayChannelListener;
import com.netease.mpay.server.response.OrderInit;

import java.util.ArrayList;
import java.util.List;

public class ChannelState {
    public ChannelStyle style = ChannelStyle.DEFAULT;
    public OrderInit.PayChannel selectedChannel = OrderInit.PayChannel.EMPTY;
    public String selectedType = "";
    public PayChannelListener listener = PayChannelListener.DEFAULT;

    public static final ChannelState DEFAULT = new ChannelState();

    @Nullable
    @org.jetbrains.annotations.Nullable
    public OrderInit.PayMethod getSelectedDetail() {
        OrderInit.DetailGroup detailGroup = selectedChannel.getDetailGroup();
        if ("epay".equals(selectedType)) {
            if (0 <= detailGroup.index && detailGroup.index < detailGroup.details.size()) {
                return detailGroup.details.get(detailGroup.index);
            }
        }
        return null;
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    public OrderInit.PayMethod getFirstDetail() {
        List<OrderInit.PayMethod> list = selectedChannel.getDetailGroup().details;
        if(list.isEmpty()){
            return null;
        }
        return list.get(0);
    }

    /**
     * Works on a copy, so the group's own list is kept. remove drops the first element equal to
     * the default one. Example: [A, B (default), C] becomes [A, C]; with no default the full copy
     * is returned.
     */
    public List<OrderInit.PayMethod> getOtherDetails() {
        List<OrderInit.PayMethod> channels = new ArrayList<>(selectedChannel.getDetailGroup().details);
        OrderInit.PayMethod defaultChannel = getDefaultDetail();
        if (defaultChannel != null) {
            channels.remove(defaultChannel);
        }
        return channels;
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    public OrderInit.PayMethod getDefaultDetail() {
        for (OrderInit.PayMethod detail : selectedChannel.getDetailGroup().details) {
            if (detail.isDefault()) {
                return detail;
            }
        }
        return null;
    }

    /**
     * The "another way" entry of the selected channel (a mock method), or null.
     */
    @Nullable
    public OrderInit.PayMethod getMockDetail() {
        for (OrderInit.PayMethod detail : selectedChannel.getDetailGroup().details) {
            if (detail.isMock()) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Creates a new state with the same field references; the channel and the listener are shared,
     * not cloned.
     */
    public ChannelState copy(){
        ChannelState state = new ChannelState();
        state.style = style;
        state.selectedChannel = selectedChannel;
        state.selectedType = selectedType;
        state.listener = listener;
        return state;
    }
}
