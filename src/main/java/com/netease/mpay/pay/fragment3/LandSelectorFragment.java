/*
 * Landscape pay-channel selector made of two child fragments: the common channel list and the
 * e-pay card. It keeps a single selection across both. Each child's listener records
 * selectedChannel, clears the other child's selection by passing null, and reports a ChannelItem
 * to params.onSelectedListener. E-pay methods are wrapped in MockedEpayChannel, so callers always
 * receive a PayChannel.
 */
package com.netease.mpay.pay.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
import com.netease.mpay.pay.fragment3.data.ChannelState;
import com.netease.mpay.pay.listener.PayChannelListener;
import com.netease.mpay.server.response.OrderInit;

import java.util.List;

public class LandSelectorFragment extends BaseSelectorFragment {

    private SelectorParams params;
    private OrderInit.PayChannel selectedChannel;
    private LandEpayFragment epayFragment;
    private LandCommonListV3Fragment otherFragment;
    /**
     * Calls epayFragment directly, so it relies on onCreateView having created that child before
     * any pick arrives.
     */
    private final PayChannelAdapter.OnChannelSelectedListener channelListener = new PayChannelAdapter.OnChannelSelectedListener() {
        @Override
        public void onChannelSelected(OrderInit.PayChannel channel) {
            Logger2.log("LandSelectorV3Fragment: onPayChannelSelected: " + channel);
            selectedChannel = channel;
            // 切换为通用方式选中，移除Epay选中背景
            epayFragment.selectMethod(null);
            params.onSelectedListener.onSelect(ChannelItem.of(selectedChannel));
        }
    };

    private final PayChannelListener methodListener = new PayChannelListener() {
        @Override
        public void onPayMethodSelected(OrderInit.PayMethod method) {
            Logger2.log("LandSelectorV3Fragment: onPayMethodSelected: " + method);
            // Wraps the method as a channel so getSelectedChannel returns the same type for both
            // children.
            selectedChannel = new OrderInit.MockedEpayChannel(method);
            otherFragment.selectChannel(null);
            params.onSelectedListener.onSelect(ChannelItem.of(selectedChannel));
        }
    };

    public static LandSelectorFragment create(SelectorParams params) {
        LandSelectorFragment fragment = new LandSelectorFragment();
        fragment.params = params;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Both children are added with commitAllowingStateLoss, so their views appear only after
        // the transactions run. Calls made before then reach the children's own null checks and do
        // nothing.
        View rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_pay_channel_selector_l, parent, false);
        LandCommonListV3Fragment.ListParams listParams = buildListParams();
        otherFragment = LandCommonListV3Fragment.create(listParams);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.netease_mpay__pay_v3_list_other, otherFragment)
                .commitAllowingStateLoss();

        ChannelState payParams = buildPayData();
        epayFragment = LandEpayFragment.create(payParams);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.netease_mpay__pay_v3_list_epay, epayFragment)
                .commitAllowingStateLoss();
        return rootView;
    }

    /**
     * The e-pay card is built from params' default channel; selectedName is passed as its selected
     * type.
     */
    private ChannelState buildPayData(){
        ChannelState data = new ChannelState();
        data.style = params.style;
        data.selectedChannel = params.getDefaultChannel();
        data.selectedType = params.selectedName;
        data.listener = methodListener;
        return data;
    }

    private LandCommonListV3Fragment.ListParams buildListParams(){
        LandCommonListV3Fragment.ListParams listParams = new LandCommonListV3Fragment.ListParams();
        listParams.channelData = params.style;
        listParams.channels = params.getNonEpayChannels();
        // The list shows maxCount channels before "show more" is used.
        listParams.initialCount = params.maxCount;
        listParams.selectedId = params.selectedName;
        listParams.listener = params.listener;
        listParams.adapterListener = channelListener;
        return listParams;
    }

    /**
     * Only redraws the list child's adapter, and only after onCreateView has created it.
     */
    @Override
    public void updateChannels(List channels) {
        if (otherFragment != null) {
            otherFragment.refreshList();
        }
    }

    @Override
    public OrderInit.PayChannel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void selectChannel(String channelId) {
        if(otherFragment != null){
            otherFragment.selectChannel(channelId);
        }
        if(epayFragment != null){
            epayFragment.selectMethod(channelId);
        }
    }
}
