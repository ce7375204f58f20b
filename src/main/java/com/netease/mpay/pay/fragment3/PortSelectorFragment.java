/*
 * A BaseSelectorFragment that hands the channel list to a child PortCommonListFragment.
 * newInstance must set params before onCreateView runs, because onCreateView copies params into a
 * ListConfig and adds the child. Until then listFragment is null, so updateChannels and
 * selectChannel do nothing. Selections from the child's adapter come back through itemListener,
 * which records them for getSelectedChannel and passes them on to params.onSelectedListener.
 */
package com.netease.mpay.pay.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
import com.netease.mpay.server.response.OrderInit;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PortSelectorFragment extends BaseSelectorFragment {
    private BaseSelectorFragment.SelectorParams params;
    private PortCommonListFragment listFragment;
    private OrderInit.PayChannel selectedChannel;

    /**
     * Stores the channel before notifying, so getSelectedChannel already returns the new pick
     * inside the onSelect callback.
     */
    private final PayChannelAdapter.OnChannelSelectedListener itemListener = new PayChannelAdapter.OnChannelSelectedListener() {
        @Override
        public void onChannelSelected(OrderInit.PayChannel channel) {
            Logger2.debug("PortSelectorV3Fragment: onPayChannelSelected: " + channel);
            selectedChannel = channel;
            params.onSelectedListener.onSelect(ChannelItem.of(channel));
        }
    };

    public PortSelectorFragment() {

    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_p, container, false);

        PortCommonListFragment.ListConfig config = new PortCommonListFragment.ListConfig();
        config.style = params.style;
        config.channels = params.channels;
        config.maxCount = params.maxCount;
        config.selection = new ChannelItem(params.selectedName);
        config.channelListener = params.listener;
        // The child list reports to itemListener, which is how picks made in the list reach
        // selectedChannel here.
        config.itemListener = itemListener;
        listFragment = PortCommonListFragment.newInstance(config);

        // commitAllowingStateLoss lets the add go through even after the host's state has been
        // saved; the container id belongs to the layout just inflated.
        getChildFragmentManager().beginTransaction().add(R.id.netease_mpay__pay_v3_list_other, listFragment).commitAllowingStateLoss();
        return v;
    }

    public static PortSelectorFragment newInstance(@NonNull BaseSelectorFragment.SelectorParams params) {
        PortSelectorFragment f = new PortSelectorFragment();
        f.params = params;
        return f;
    }

    @Override
    public void updateChannels(List<OrderInit.PayChannel> newChannels) {
        // Only asks the child list to redraw its current rows, and does nothing before the view is
        // created.
        if(listFragment == null)return;
        listFragment.notifyDataChanged();
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        // Set only by itemListener, so it stays null until the list adapter reports a selection.
        return selectedChannel;
    }

    @Override
    public void selectChannel(@NonNull String channelCode) {
        // Wraps the code as a ChannelItem; the child list then expands and scrolls as needed to
        // show it.
        if (listFragment == null)return;
        listFragment.selectChannel(new ChannelItem(channelCode));
    }
}
