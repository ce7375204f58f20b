/*
 * Shows the pay methods of the epay channel as a RecyclerView, with one check-box row per method
 * from ChannelState.getOtherDetails(). Selection lives in EpayItemState.selected and is changed
 * only through EpayItemState.selectByKey, which marks the matching method, clears the others and
 * notifies the rows that changed. Every selection, and every click on an expandable method, is
 * reported to the ChannelState listener. The constructor preselects an enabled getSelectedDetail()
 * and reports it at once. EpayItemViewHolder draws each state, showing an arrow instead of a check
 * box for expandable methods.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.pay.fragment3.data.ChannelState;
import com.netease.mpay.pay.fragment3.util.PayChannelUtil;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;
import java.util.List;

public class EpayItemListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of EpayItemState in the same order as getOtherDetails(); indexes here are adapter
     * positions.
     */
    private final List items = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final Context context;
    private final ChannelState adapterData;

    public static class EpayItemState {
        public OrderInit.PayMethod payItem;
        public boolean selected;

        public EpayItemState(OrderInit.PayMethod payItem) {
            this.payItem = payItem;
            this.selected = false;
        }

        /**
         * Returns true only if the flag changed, so callers can skip notifyItemChanged for rows
         * that are already in the right state.
         */
        public boolean updateSelected(boolean selected) {
            boolean changed = this.selected != selected;
            this.selected = selected;
            return changed;
        }

        /**
         * Marks each item whose id equals detailKey and clears the rest, notifying only rows whose
         * flag changed. It returns the last newly marked method, or null when nothing matches. If
         * a match is already selected it is returned at once and later rows are left untouched.
         * Example: with A selected and key B, row 0 is cleared and notified, row 1 is set and
         * notified, and B is returned.
         */
        public static OrderInit.PayMethod selectByKey(RecyclerView.Adapter adapter, List items, String detailKey) {
            OrderInit.PayMethod selectedItem = null;

            for (int i = 0; i < items.size(); ++i) {
                EpayItemState item = (EpayItemState) (items.get(i));

                OrderInit.PayMethod payItem = item.payItem;
                if (TextUtils.equals(payItem.id, detailKey)) {
                    if (item.selected) {
                        return payItem;
                    }
                    item.updateSelected(true);
                    adapter.notifyItemChanged(i);
                    selectedItem = payItem;
                } else if (item.updateSelected(false)) {
                    adapter.notifyItemChanged(i);
                }
            }
            return selectedItem;
        }
    }

    public EpayItemListAdapter(Context context, RecyclerView recyclerView, ChannelState adapterData) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapterData = adapterData;

        setItems(adapterData.getOtherDetails());
        OrderInit.PayMethod selectedDetail = adapterData.getSelectedDetail();
        // A disabled preselection is ignored, so every row stays unselected.
        if (selectedDetail != null && selectedDetail.enabled) {
            OrderInit.PayMethod pm = EpayItemState.selectByKey(this, items, selectedDetail.id);

            if (pm != null) {
                adapterData.listener.onPayMethodSelected(pm);
            }
        }
    }

    public static ChannelState getAdapterData(EpayItemListAdapter adapter) {
        return adapter.adapterData;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Index of the first selected row, or -1 when none is selected.
     */
    public int getSelectedIndex() {
        for (int i = 0, count = items.size(); i < count; ++i) {
            EpayItemState item = (EpayItemListAdapter.EpayItemState) (items.get(i));
            if (item.selected) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EpayItemState state = (EpayItemListAdapter.EpayItemState) items.get(position);
        ((EpayItemViewHolder) holder).bind(state, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                OrderInit.PayMethod payMethod = state.payItem;

                // Disabled methods ignore clicks. Expandable methods go straight to the listener
                // and keep their state, since their row has no check box. A click on a row that is
                // already selected does nothing.
                if (!payMethod.enabled) {
                    return;
                }

                if (payMethod.isExpandable()) {
                    adapterData.listener.onPayMethodSelected(payMethod);
                } else if (!state.selected) {
                    selectItem(payMethod.id);
                }
            }
        }.build());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layoutView = inflater.inflate(R.layout.netease_mpay__pay_v3_port_epayitem_list_item, parent, false);
        return new EpayItemViewHolder(layoutView);
    }

    public OrderInit.PayMethod getSelectedItem() {
        for (int i = 0, count = items.size(); i < count; ++i) {
            EpayItemState item = (EpayItemState) (items.get(i));
            if (item.selected) {
                return item.payItem;
            }
        }
        return null;
    }

    /**
     * Unlike a click, this reports to the listener even when the key was already selected, because
     * selectByKey then returns that method. With no match, nothing is reported.
     */
    public void selectItem(String methodKey) {
        StringBuildHelper.logPair("PortEpayItemListV3Adapter: notifyDataSetChanged1: ", methodKey);
        OrderInit.PayMethod pm = EpayItemState.selectByKey(this, items, methodKey);
        if (pm != null) {
            adapterData.listener.onPayMethodSelected(pm);
        }
    }

    /**
     * Replaces the list contents; every new state starts unselected.
     */
    private void setItems(List list) {
        items.clear();
        for (int i = 0; i < list.size(); i++) {
            items.add(new EpayItemState((OrderInit.PayMethod) list.get(i)));
        }
    }

    public static class EpayItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView methodIcon;
        private TextView methodName;
        private TextView discountInfo;
        private CheckBox checkBox;
        private ImageView arrowIcon;
        private TextView otherInfo;
        private Context context;

        public EpayItemViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            methodIcon = itemView.findViewById(R.id.netease_mpay__method_icon);
            methodName = itemView.findViewById(R.id.netease_mpay__method_name);
            checkBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
            arrowIcon = itemView.findViewById(R.id.netease_mpay__iv_arrow_right);
            discountInfo = itemView.findViewById(R.id.netease_mpay__epay_method_discount_info);
            otherInfo = itemView.findViewById(R.id.netease_mpay__method_other_info);
        }

        public void bind(EpayItemState state, final View.OnClickListener listener) {
            if (state == null || state.payItem == null) {
                return;
            }

            Logger2.debug("EpayItemViewHolder.onBindViewHolder: " + state.payItem + " " + state.selected);

            final OrderInit.PayMethod payItem = state.payItem;
            // The icon is requested at twice the ic_22 dimension, with getDefaultIcon() as the
            // fallback image.
            int iconSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageRequest.loadInto(methodIcon, payItem.iconUrl, iconSize, payItem.getDefaultIcon());

            methodName.setText(payItem.name);
            // Disabled methods use the p28 colour and enabled ones use p22.
            methodName.setTextColor(context.getResources().getColor(payItem.enabled ?
                    R.color.netease_mpay__font_p22 : R.color.netease_mpay__font_p28));

            PayChannelUtil.showOtherInfo(payItem.getOtherInfo(), otherInfo);
            PayChannelUtil.showDiscountInfo(payItem.getDiscountInfo(), discountInfo);

            bindCheckState(payItem, state.selected);
            // Each bind replaces the row's click listener, so a recycled holder acts on the state
            // it was last bound to.
            itemView.setOnClickListener(listener);

            AnalyticsTracker.getInstance().trackViewClick(itemView, payItem.getTrackId());
        }

        /**
         * Every property is set on each bind because holders are recycled. A disabled method still
         * shows its selected flag, but with the check box disabled.
         */
        private void bindCheckState(OrderInit.PayMethod payMethod, boolean selected) {
            boolean isExpandMethod = payMethod.isExpandable();

            checkBox.setVisibility(isExpandMethod ? View.GONE : View.VISIBLE);
            arrowIcon.setVisibility(isExpandMethod ? View.VISIBLE : View.GONE);

            if (isExpandMethod) {
                return;
            }

            if (!payMethod.enabled) {
                checkBox.setEnabled(false);
                checkBox.setChecked(selected);
                return;
            }

            checkBox.setEnabled(true);
            checkBox.setChecked(selected);
        }
    }
}
