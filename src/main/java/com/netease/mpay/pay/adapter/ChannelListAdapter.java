package com.netease.mpay.pay.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.fragment3.CommonListItemV3Fragment;
import com.netease.mpay.pay.fragment3.LandCommonListV3Fragment;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list of the landscape style-3 checkstand: a row per channel; the selected row
 * unfolds the channel's detail (its description, or its QR code for a QR channel).
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.RowHolder> {
    private final RecyclerView recyclerView;
    private final LandCommonListV3Fragment.ListParams params;
    private final List<PayChannelAdapter.ChannelItem> items = new ArrayList<>();

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox checkBox;
        final TextView description;
        View expanded;

        RowHolder(LinearLayout row) {
            super(row);
            icon = row.findViewById(R.id.netease_mpay__channel_icon);
            name = row.findViewById(R.id.netease_mpay__channel_name);
            checkBox = row.findViewById(R.id.netease_mpay__cb_is_selected);
            description = row.findViewById(R.id.netease_mpay__channel_description);
        }
    }

    public ChannelListAdapter(RecyclerView recyclerView, FragmentManager fragmentManager, LandCommonListV3Fragment.ListParams params) {
        this.recyclerView = recyclerView;
        this.params = params;
        addItems(params.channels);
        if (!TextUtils.isEmpty(params.selectedId)) {
            setSelectedChannel(params.selectedId);
        }
    }

    private void addItems(List channels) {
        for (Object channel : channels) {
            items.add(new PayChannelAdapter.ChannelItem((OrderInit.PayChannel) channel));
        }
    }

    /** Appends the channels after the shown ones (the list's "more"). */
    public void addChannels(List channels) {
        int start = items.size();
        addItems(channels);
        notifyItemRangeInserted(start, channels.size());
    }

    public OrderInit.PayChannel getSelectedChannel() {
        for (PayChannelAdapter.ChannelItem item : items) {
            if (item.selected) {
                return (OrderInit.PayChannel) item.value;
            }
        }
        return null;
    }

    /** Selects the channel with this id (none for null) and tells the list's listener. */
    public void setSelectedChannel(String channelId) {
        OrderInit.PayChannel selected = null;
        for (int i = 0; i < items.size(); i++) {
            OrderInit.PayChannel channel = (OrderInit.PayChannel) items.get(i).value;
            boolean match = channelId != null && channelId.equals(channel.id);
            if (items.get(i).updateSelected(match)) {
                notifyItemChanged(i);
            }
            if (match) {
                selected = channel;
            }
        }
        if (selected != null) {
            params.adapterListener.onChannelSelected(selected);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(parent.getContext()).inflate(R.layout.netease_mpay__pay_v3_port_common_list_item, row, true);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
        PayChannelAdapter.ChannelItem item = items.get(position);
        final OrderInit.PayChannel channel = (OrderInit.PayChannel) item.value;
        int size = recyclerView.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        ImageRequest.loadInto(holder.icon, channel.iconUrl, size, channel.getDefaultIcon());
        holder.name.setText(channel.name);
        holder.checkBox.setChecked(item.selected);
        holder.description.setVisibility(View.GONE);
        LinearLayout row = (LinearLayout) holder.itemView;
        if (holder.expanded != null) {
            row.removeView(holder.expanded);
            holder.expanded = null;
        }
        if (item.selected) {
            CommonListItemV3Fragment.ItemParams itemParams = new CommonListItemV3Fragment.ItemParams((Activity) recyclerView.getContext());
            itemParams.channelData = params.channelData;
            itemParams.payChannel = channel;
            itemParams.listener = params.listener;
            holder.expanded = CommonListItemV3Fragment.create(itemParams).createView(LayoutInflater.from(row.getContext()), row, null);
            row.addView(holder.expanded);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedChannel(channel.id);
            }
        });
    }
}
