package com.netease.mpay.pay.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.ChannelListAdapterHost;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

/**
 * The channel selector of the style-2 checkstand: the first channels in a short list with a
 * "more" entry that switches to the list of all channels, and "less" back.
 */
public class PayChannelSelector2Fragment extends Fragment {

    public interface OnSwitchListener {
        void onSwitched(boolean toAll);
    }

    private String gameId;
    private List<OrderInit.PayChannel> channels;
    private String selectedKey;
    private PayChannelAdapter.OnChannelSelectedListener channelListener;
    private OnSwitchListener switchListener;
    private int maxCount;
    private ChannelListAdapterHost host;
    private RecyclerView mainList;
    private RecyclerView allList;
    private View moreView;
    private View lessView;

    public static PayChannelSelector2Fragment newInstance(String gameId, List<OrderInit.PayChannel> channels, String selectedKey,
                                                          PayChannelAdapter.OnChannelSelectedListener channelListener,
                                                          OnSwitchListener switchListener) {
        PayChannelSelector2Fragment fragment = new PayChannelSelector2Fragment();
        fragment.gameId = gameId;
        fragment.channels = channels;
        fragment.selectedKey = selectedKey;
        fragment.channelListener = channelListener;
        fragment.switchListener = switchListener;
        return fragment;
    }

    /** How many channels the short list shows (0 for its own limit). */
    public PayChannelSelector2Fragment setOptions(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.netease_mpay__pay_channel_selector2, parent, false);
        mainList = root.findViewById(R.id.netease_mpay__main_channel_list);
        allList = root.findViewById(R.id.netease_mpay__all_channel_list);
        moreView = root.findViewById(R.id.netease_mpay__more_channel);
        lessView = root.findViewById(R.id.netease_mpay__show_less_channel);
        host = new ChannelListAdapterHost(getContext());
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll(true);
            }
        });
        lessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll(false);
            }
        });
        showAll(false);
        return root;
    }

    private void showAll(boolean all) {
        OrderInit.PayChannel selected = getSelectedChannel();
        showAll(all, selected != null ? selected.id : selectedKey);
    }

    private void showAll(boolean all, String selectedId) {
        host.setupAdapter(getContext(), gameId,
                all ? ChannelListAdapterHost.ChannelType.ALL_PAY_CHANNEL : ChannelListAdapterHost.ChannelType.MAIN_PAY_CHANNEL,
                all ? allList : mainList, channels, selectedId, selectedKey, maxCount, channelListener, null, null);
        mainList.setVisibility(all ? View.GONE : View.VISIBLE);
        allList.setVisibility(all ? View.VISIBLE : View.GONE);
        moreView.setVisibility(!all && ChannelListAdapterHost.countItemsFor(host, channels, ChannelListAdapterHost.ChannelType.MAIN_PAY_CHANNEL) < channels.size() ? View.VISIBLE : View.GONE);
        lessView.setVisibility(all ? View.VISIBLE : View.GONE);
        if (switchListener != null) {
            switchListener.onSwitched(all);
        }
    }

    public void updateChannels(List<OrderInit.PayChannel> newChannels) {
        channels = newChannels;
        if (host != null) {
            host.updateChannels(newChannels);
        }
    }

    public void selectChannel(String channelId) {
        selectedKey = channelId;
        if (host != null) {
            showAll(allList.getVisibility() == View.VISIBLE, channelId);
        }
    }

    public OrderInit.PayChannel getSelectedChannel() {
        return host == null ? null : host.getSelectedChannel();
    }
}
