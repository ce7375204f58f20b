package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel rows of the style-1 checkstand and the deposit checkstand: one row per channel, one
 * of them selected; a tap selects a row and tells the listener. A channel with methods of its own
 * (the wallet) takes a row's full width in a grid.
 */
public class PayChannelAdapter extends RecyclerView.Adapter<PayChannelAdapter.ChannelHolder> {
    private final Context context;
    private final String tag;
    private final RecyclerView list;
    private final boolean grid;
    private final OnChannelSelectedListener listener;
    private final ArrayList<ChannelItem> items = new ArrayList<>();

    public interface OnChannelSelectedListener {
        OnChannelSelectedListener DEFAULT = new OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(OrderInit.PayChannel channel) {
            }
        };

        void onChannelSelected(OrderInit.PayChannel channel);
    }

    /** A row: the channel, whether it is selected and its view type (1 a cell, 2 a full-width row). */
    public static class ChannelItem {
        public final Object value;
        public final int viewType;
        public boolean selected;

        public ChannelItem(OrderInit.PayChannel channel) {
            this.value = channel;
            this.viewType = channel.hasSubMethods ? 2 : 1;
        }

        /** Sets the selection; true when it changed. */
        public boolean updateSelected(boolean selected) {
            boolean changed = this.selected != selected;
            this.selected = selected;
            return changed;
        }
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView description;

        ChannelHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.netease_mpay__channel_icon);
            name = itemView.findViewById(R.id.netease_mpay__channel_name);
            description = itemView.findViewById(R.id.netease_mpay__channel_description);
        }
    }

    public PayChannelAdapter(Context context, String tag, RecyclerView list, List<OrderInit.PayChannel> channels,
                             String selectedId, boolean grid, OnChannelSelectedListener listener) {
        this.context = context;
        this.tag = tag;
        this.list = list;
        this.grid = grid;
        this.listener = listener == null ? OnChannelSelectedListener.DEFAULT : listener;
        setChannels(channels, selectedId);
    }

    private void setChannels(List<OrderInit.PayChannel> channels, String selectedId) {
        items.clear();
        for (int i = 0; channels != null && i < channels.size(); i++) {
            ChannelItem item = new ChannelItem(channels.get(i));
            item.selected = selectedId != null && TextUtils.equals(selectedId, channels.get(i).id);
            items.add(item);
        }
    }

    /** Shows a new list of channels; the selected channel stays selected when it is in it. */
    public void updateChannels(List<OrderInit.PayChannel> channels) {
        OrderInit.PayChannel selected = getSelectedChannel();
        setChannels(channels, selected == null ? null : selected.id);
        notifyDataSetChanged();
    }

    public ArrayList<ChannelItem> getItems() {
        return items;
    }

    public OrderInit.PayChannel getSelectedChannel() {
        for (ChannelItem item : items) {
            if (item.selected) {
                return (OrderInit.PayChannel) item.value;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(context).inflate(R.layout.netease_mpay__pay_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ChannelHolder holder, int position) {
        final ChannelItem item = items.get(position);
        final OrderInit.PayChannel channel = (OrderInit.PayChannel) item.value;
        int size = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        ImageRequest.loadInto(holder.icon, channel.iconUrl, size, channel.getDefaultIcon());
        holder.name.setText(channel.name);
        holder.description.setText(channel.isAvailable() ? channel.description : channel.errorMsg);
        holder.description.setVisibility(TextUtils.isEmpty(holder.description.getText()) ? View.GONE : View.VISIBLE);
        holder.itemView.setSelected(item.selected);
        holder.itemView.setEnabled(channel.isAvailable());
        holder.itemView.setTag(tag + "_" + channel.id);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(holder.getAdapterPosition());
            }
        });
    }

    private void select(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).updateSelected(i == position)) {
                notifyItemChanged(i);
            }
        }
        if (!grid) {
            list.smoothScrollToPosition(position);
        }
        listener.onChannelSelected((OrderInit.PayChannel) items.get(position).value);
    }
}
