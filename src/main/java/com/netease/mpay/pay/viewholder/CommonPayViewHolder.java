package com.netease.mpay.pay.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.media.ImageRequest;

/**
 * A plain channel row: icon, name, the channel's description (its error when it is not
 * available) and whether it is selected.
 */
public class CommonPayViewHolder extends BaseViewHolder {
    private final TextView descriptionView;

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
    }
}
