/*
 * Lists the pay channels of a PortCommonListFragment.ListConfig. The epay channel is drawn with an
 * EpayViewHolder unless it shows as a common item, and every other channel uses a
 * CommonPayViewHolder. Each row wraps its channel in a PayChannelItem that shares one ChannelState
 * whose listener is payMethodListener, so a method picked inside the epay row (EpayItemListAdapter
 * calls that listener) also selects the epay row. selectedTag holds the chosen channel id, and
 * selectTag applies it to the rows through selectMatching and reports the channel to
 * host.itemListener. appendChannels adds rows later and keeps epayIndex pointing at the epay row.
 */
package com.netease.mpay.pay.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
import com.netease.mpay.pay.fragment3.data.ChannelState;
import com.netease.mpay.pay.fragment3.util.PayChannelUtil;
import com.netease.mpay.pay.listener.PayChannelListener;
import com.netease.mpay.pay.viewholder.CommonPayViewHolder;
import com.netease.mpay.pay.viewholder.EpayViewHolder;
import com.netease.mpay.pay.viewholder.BaseViewHolder;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class PortCommonListAdapter extends RecyclerView.Adapter {

    private final RecyclerView recyclerView;
    private final FragmentManager fragmentManager;
    private final PortCommonListFragment.ListConfig host;
    private final List items = new ArrayList<>();
    /**
     * Id of the chosen channel. It is set before the rows are updated, so the static accessors
     * used by the click handlers see the new value.
     */
    private ChannelItem selectedTag = ChannelItem.EMPTY;
    /**
     * Position of the last epay channel in items, or -1 when there is none.
     */
    private int epayIndex = -1;

    private ChannelState adapterData = ChannelState.DEFAULT;
    /**
     * Created once and returned for every later epay view request.
     */
    private EpayViewHolder epayHolder;

    private final PayChannelListener payMethodListener = new PayChannelListener() {
        @Override
        public void onPayMethodSelected(OrderInit.PayMethod payMethod) {
            Logger2.debug("PortCommonListV3Adapter: onPayMethodSelected: " + payMethod);


            // If epay was not already chosen, the epay row is selected and scrolled into view
            // first, which also reports the plain epay channel to the host. The MockedEpayChannel
            // wrapping the picked method is reported last, so in both cases the host's final
            // callback carries the method.
            boolean isEpaySelected = "epay".equals(getSelectedTag(PortCommonListAdapter.this).channelId);
            setSelectedTag(PortCommonListAdapter.this, new ChannelItem("epay"));

            if (!isEpaySelected) {
                selectTag(getSelectedTag(PortCommonListAdapter.this));

                PayChannelUtil.scrollToPosition(getRecyclerView(PortCommonListAdapter.this), getEpayIndex(PortCommonListAdapter.this), 0);
            }
            getHost(PortCommonListAdapter.this).itemListener.onChannelSelected(new OrderInit.MockedEpayChannel(payMethod));
        }
    };

    public static class PayChannelItem extends PayChannelAdapter.ChannelItem {
        public ChannelState data;

        public PayChannelItem(OrderInit.PayChannel channel, ChannelState data) {
            super(channel);
            this.data = data;
        }

        /**
         * Applies the same rule as EpayItemState.selectByKey to channel ids: matching rows are
         * marked, the others cleared, and only changed rows notified. A match that is already
         * selected is returned at once, and null means no id matched.
         */
        public static OrderInit.PayChannel selectMatching(RecyclerView.Adapter adapter, List channels, ChannelItem tag) {
            OrderInit.PayChannel selectedChannel = null;
            for (int i = 0; i < channels.size(); ++i) {
                PayChannelAdapter.ChannelItem channel = (PayChannelAdapter.ChannelItem) (channels.get(i));
                OrderInit.PayChannel payChannel = (OrderInit.PayChannel) channel.value;
                if (TextUtils.equals(payChannel.id, tag.channelId)) {
                    if (channel.selected) {
                        return payChannel;
                    }
                    channel.updateSelected(true);
                    adapter.notifyItemChanged(i);
                    selectedChannel = payChannel;
                } else if (channel.updateSelected(false)) {
                    adapter.notifyItemChanged(i);
                }
            }
            return selectedChannel;
        }
    }

    /**
     * The rows must exist before selectMatching runs. A match with config.selection is reported to
     * host.itemListener during construction.
     */
    public PortCommonListAdapter(RecyclerView recyclerView, FragmentManager fragmentManager, PortCommonListFragment.ListConfig config) {
        this.recyclerView = recyclerView;
        this.fragmentManager = fragmentManager;
        this.host = config;

        bindItems(host.channels);
        OrderInit.PayChannel channel = PayChannelItem.selectMatching(this, items, config.selection);
        if (channel != null) {
            selectChannel(channel);
        }
    }

    /**
     * Static accessors, with setSelectedTag below, used by the anonymous listeners instead of
     * direct field access.
     */
    public static ChannelItem getSelectedTag(PortCommonListAdapter adapter) {
        return adapter.selectedTag;
    }

    public static RecyclerView getRecyclerView(PortCommonListAdapter adapter) {
        return adapter.recyclerView;
    }

    public static int getEpayIndex(PortCommonListAdapter adapter) {
        return adapter.epayIndex;
    }

    public static PortCommonListFragment.ListConfig getHost(PortCommonListAdapter adapter) {
        return adapter.host;
    }

    public static ChannelItem setSelectedTag(PortCommonListAdapter adapter, ChannelItem tag) {
        adapter.selectedTag = tag;
        return tag;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        PayChannelItem item = (PayChannelItem) items.get(position);
        OrderInit.PayChannel payChannel = (OrderInit.PayChannel) item.value;

        // Type 0 is the epay row with its own layout; type 1 is any other channel, or epay when it
        // shows as a common item.
        return ("epay".equals(payChannel.id) && payChannel.showAsCommonItem()) || !"epay".equals(payChannel.id) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PayChannelItem item = (PayChannelItem) items.get(position);

        ((BaseViewHolder) holder).bind(item, fragmentManager, host, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                OrderInit.PayChannel payChannel = (OrderInit.PayChannel) item.value;

                // The tag is updated on every click, but the rows change, the host is told and the
                // list scrolls to the row only when the clicked row was not yet selected.
                setSelectedTag(PortCommonListAdapter.this, new ChannelItem(payChannel.id));
                if (!item.selected) {
                    selectTag(getSelectedTag(PortCommonListAdapter.this));
                    PayChannelUtil.scrollToPosition(getRecyclerView(PortCommonListAdapter.this), holder.getAdapterPosition(), 0);
                }
            }
        }.build());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Every type-0 request after the first gets this same holder.
            if (this.epayHolder != null) {
                return this.epayHolder;
            }

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View layoutView = inflater.inflate(R.layout.netease_mpay__pay_v3_port_epay_list_item, parent, false);
            this.epayHolder = new EpayViewHolder(layoutView);
            return this.epayHolder;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.netease_mpay__pay_v3_port_common_list_item, parent, false);
            return new CommonPayViewHolder(view);
        }
    }

    /**
     * Points host.channels at the given list and rebuilds the shared ChannelState before creating
     * the rows, so every row holds the new state.
     */
    private void bindItems(List channels) {
        this.host.channels = channels;
        adapterData = createAdapterData();

        items.clear();
        for (int i = 0; i < channels.size(); i++) {
            if ("epay".equals(((OrderInit.PayChannel) channels.get(i)).id)) {
                epayIndex = i;
            }

            items.add(new PayChannelItem((OrderInit.PayChannel) channels.get(i), adapterData));
        }
    }

    /**
     * Records the channel as the chosen tag and reports it to the host.
     */
    private void selectChannel(OrderInit.PayChannel channel) {
        selectedTag = ChannelItem.of(channel);
        host.itemListener.onChannelSelected(channel);
    }

    /**
     * Copies the host's style, default channel and selection id, and attaches payMethodListener.
     */
    private ChannelState createAdapterData() {
        ChannelState state = new ChannelState();
        state.style = host.style;
        state.selectedChannel = host.getDefaultChannel();
        state.selectedType = host.selection.channelId;
        state.listener = payMethodListener;
        return state;
    }

    public void selectTag(ChannelItem tag) {
        OrderInit.PayChannel channel = PayChannelItem.selectMatching(this, items, tag);
        if (channel != null) {
            selectChannel(channel);
        }
    }

    /**
     * Rows already present keep the earlier ChannelState, while the new rows get a freshly built
     * one. An epay entry in the batch sets epayIndex offset by the previous row count; for
     * example, 4 rows plus epay at batch index 1 gives 5. notifyItemRangeInserted covers only the
     * new rows.
     */
    public void appendChannels(List channels) {
        host.channels.addAll(channels);
        adapterData = createAdapterData();

        int start = items.size();
        for (int i = 0; i < channels.size(); i++) {
            if ("epay".equals(((OrderInit.PayChannel) channels.get(i)).id)) {
                epayIndex = start + i;
            }

            items.add(new PayChannelItem((OrderInit.PayChannel) channels.get(i), adapterData));
        }
        notifyItemRangeInserted(start, channels.size());
    }
}
