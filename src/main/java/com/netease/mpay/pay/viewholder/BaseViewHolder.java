package com.netease.mpay.pay.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.fragment3.PortCommonListFragment;

/**
 * A channel row of the style-3 list: its icon, name and selection box, bound to one channel item.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected final Context context;
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final CheckBox checkBox;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        iconView = itemView.findViewById(R.id.netease_mpay__channel_icon);
        titleView = itemView.findViewById(R.id.netease_mpay__channel_name);
        checkBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
    }

    public abstract void bind(PortCommonListAdapter.PayChannelItem payChannelItem, FragmentManager fragmentManager,
                              PortCommonListFragment.ListConfig listConfig, View.OnClickListener onItemClickListener);
}
