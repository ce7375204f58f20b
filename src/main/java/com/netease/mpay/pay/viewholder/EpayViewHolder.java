/*
 * Binds one e-pay channel row in the payment list. The row shows the channel's icon, name, hot tag
 * and discount, a nested list of sub-methods that is always expanded, and an optional "change
 * other" entry for a mock detail. The nested adapter is built once per holder and reused on later
 * binds, while the selection is resynced on every bind. Choosing a mock sub-method or the
 * change-other entry reports a MockedEpayChannel to the list config's item listener. Other
 * sub-methods go to the channel state's own listener.
 */
package com.netease.mpay.pay.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.EpayItemListAdapter;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.divider.SpaceItemDecoration;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;
import com.netease.mpay.pay.fragment3.data.ChannelState;
import com.netease.mpay.pay.fragment3.util.PayChannelUtil;
import com.netease.mpay.pay.listener.PayChannelListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.media.ImageRequest;

public class EpayViewHolder extends BaseViewHolder {
    private RecyclerView subMethodList;
    private EpayItemListAdapter subMethodAdapter;
    private TextView channelHotTag;
    private TextView discountInfo;
    private View selectedExpanded;
    private View changeOtherView;
    private TextView changeOtherText;
    public PortCommonListFragment.ListConfig fragmentCallback;

    public EpayViewHolder(View itemView) {
        super(itemView);
        // The checkbox stays hidden but still holds the checked state set in bindChecked.
        checkBox.setVisibility(View.GONE);
        channelHotTag = itemView.findViewById(R.id.netease_mpay__channel_hot1);
        discountInfo = itemView.findViewById(R.id.netease_mpay__epay_channel_discount_info);
        selectedExpanded = itemView.findViewById(R.id.netease_mpay__ll_epay_selected_expanded);
        subMethodList = itemView.findViewById(R.id.netease_mpay__pay_rv_epay_sub_methods);
        changeOtherView = itemView.findViewById(R.id.netease_mpay__ll_epay_change_other);
        changeOtherText = changeOtherView.findViewById(R.id.netease_mpay__tv_epay_change_other);
    }

    @Override
    public void bind(PortCommonListAdapter.PayChannelItem payChannelItem, FragmentManager fragmentManager, PortCommonListFragment.ListConfig listConfig, View.OnClickListener onItemClickListener) {
        // A null item, or a value that is not a PayChannel, leaves the holder as it was.
        if(payChannelItem == null) {
            return;
        }
        Object channel = payChannelItem.value;
        if(!(channel instanceof OrderInit.PayChannel)) {
            return;
        }
        boolean selected = payChannelItem.selected;
        Logger2.log("EpayViewHolder.onBindViewHolder: " + hashCode() + " " + selected);
        // Kept for notifyMockChannel, which runs later from click handlers; it stays null until
        // the first full bind.
        this.fragmentCallback = listConfig;
        OrderInit.PayChannel epayChannel = (OrderInit.PayChannel)channel;

        bindChannelInfo(epayChannel);
        selectedExpanded.setVisibility(View.VISIBLE);
        // Sub-methods must be bound before bindChecked, which uses subMethodAdapter; on the first
        // bind that adapter is created here.
        bindSubMethods(epayChannel, payChannelItem.data);
        bindChecked(epayChannel, payChannelItem.data, selected);
        itemView.setOnClickListener(onItemClickListener);
        AnalyticsTracker.getInstance().trackViewClick(itemView, epayChannel.id);

        // A mock detail adds a change-other entry showing its name. Without one the entry is
        // hidden, which also clears it when the holder is reused for another channel.
        OrderInit.PayMethod mockDetail = payChannelItem.data.getMockDetail();
        if(mockDetail != null) {
            changeOtherView.setVisibility(View.VISIBLE);
            changeOtherText.setText(mockDetail.name);
            AnalyticsTracker.getInstance().trackViewClick(changeOtherView, mockDetail.getTrackId());
            changeOtherView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    notifyMockChannel(mockDetail);
                }
            }.toListener());
        } else {
            changeOtherView.setVisibility(View.GONE);
        }
    }

    private void bindChannelInfo(OrderInit.PayChannel pc) {
        // Icon size is twice the 22dp dimension in pixels; at density 1.5 that is 33px times 2, or
        // 66px.
        int size = (int) (context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2);
        ImageRequest.loadInto(iconView, pc.iconUrl, size, pc.getDefaultIcon());
        titleView.setText(pc.name);
        PayChannelUtil.showHotTag(pc, channelHotTag);
        PayChannelUtil.showDiscountInfo(pc.discountInfo, discountInfo);
    }

    private void bindChecked(OrderInit.PayChannel pc, ChannelState data, boolean selected) {
        checkBox.setChecked(selected);
        // When unselected, the sub-method choice is cleared. When selected with nothing picked,
        // the first detail (or null if there is none) is selected and scrolled to. An existing
        // pick is kept.
        if(!selected) {
            subMethodAdapter.selectItem((String)null);
        } else if(subMethodAdapter.getSelectedItem() == null) {
            OrderInit.PayMethod detail = data.getFirstDetail();
            subMethodAdapter.selectItem(detail != null ? detail.id : null);
            PayChannelUtil.scrollToPosition(subMethodList, subMethodAdapter.getSelectedIndex(), 0);
        }
    }

    private void bindSubMethods(OrderInit.PayChannel pc, final ChannelState data) {
        // The adapter and its state copy come from the first bind only; later binds reuse them
        // unchanged.
        if(subMethodAdapter != null) {
            return;
        }

        subMethodList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_8);
        // Adds the spacing decoration only once, so repeated setup does not stack spacing.
        if(subMethodList.getItemDecorationCount() == 0) {
            subMethodList.addItemDecoration(new SpaceItemDecoration(padding));
        }
        // The wrapping listener is set on a copy, and non-mock picks are forwarded to the original
        // state's listener.
        final ChannelState subState = data.copy();
        subState.listener = new PayChannelListener() {
            @Override
            public void onPayMethodSelected(OrderInit.PayMethod detail) {
                if(detail.isMock()) {//epay mock channel
                    notifyMockChannel(detail);
                } else {
                    data.listener.onPayMethodSelected(detail);
                }
            }
        };
        subMethodAdapter = new EpayItemListAdapter(context, subMethodList, subState);
        subMethodList.setAdapter(subMethodAdapter);
    }

    private void notifyMockChannel(OrderInit.PayMethod mockDetail) {
        // Clicks are ignored until a bind has stored the list config, and also when there is no
        // detail.
        if(fragmentCallback == null) {
            return;
        }
        if(mockDetail == null) {
            return;
        }
        fragmentCallback.itemListener.onChannelSelected(new OrderInit.MockedEpayChannel(mockDetail));
    }
}
