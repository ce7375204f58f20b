package com.netease.mpay.pay.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.fragment3.CommonListItemV3Fragment;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.media.ImageRequest;

/**
 * A plain channel row: icon, name, the channel's description (its error when it is not
 * available) and whether it is selected; a selected QR channel unfolds its QR code below.
 */
public class CommonPayViewHolder extends BaseViewHolder {
    private final TextView descriptionView;
    private View expanded;

    public CommonPayViewHolder(View itemView) {
        super(itemView);
        descriptionView = itemView.findViewById(R.id.netease_mpay__channel_description);
    }

    @Override
    public void bind(PortCommonListAdapter.PayChannelItem payChannelItem, FragmentManager fragmentManager,
                     PortCommonListFragment.ListConfig listConfig, View.OnClickListener onItemClickListener) {
        if (payChannelItem == null || !(payChannelItem.value instanceof OrderInit.PayChannel)) {
            return;
        }
        OrderInit.PayChannel channel = (OrderInit.PayChannel) payChannelItem.value;
        int size = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        ImageRequest.loadInto(iconView, channel.iconUrl, size, channel.getDefaultIcon());
        titleView.setText(channel.name);
        String description = channel.isAvailable() ? channel.description : channel.errorMsg;
        descriptionView.setText(description);
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        checkBox.setChecked(payChannelItem.selected);
        itemView.setOnClickListener(onItemClickListener);
        ((ViewGroup) itemView).removeView(expanded);
        expanded = null;
        if (payChannelItem.selected && PayChannelUtils.isQrChannel(channel.id)) {
            CommonListItemV3Fragment.ItemParams params = new CommonListItemV3Fragment.ItemParams((Activity) context);
            params.channelData = listConfig.style;
            params.payChannel = channel;
            params.listener = listConfig.channelListener;
            expanded = CommonListItemV3Fragment.create(params).createView(LayoutInflater.from(context), (ViewGroup) itemView, null);
            ((ViewGroup) itemView).addView(expanded);
        }
    }
}
