/*
 * Shows the landscape list of non-e-pay channels in a RecyclerView. At first only initialCount
 * items appear, with a "show more" view. The list grows to the full list when that view is tapped,
 * when the root is touched, when a fling happens at the bottom, or when a selection targets a
 * hidden item. onCreateView gives the adapter a trimmed copy of params, while params keeps the
 * full list. showAllChannels appends the missing tail once, guarded by allShown. Picks go up
 * through params.adapterListener.
 */
package com.netease.mpay.pay.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.ChannelListAdapter;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.divider.LineItemDecoration;
import com.netease.mpay.pay.fragment3.data.ChannelStyle;
import com.netease.mpay.pay.fragment3.util.PayChannelUtil;
import com.netease.mpay.pay.listener.PayChannelListener3;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.CustomNestedScrollView;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;
import java.util.List;

public class LandCommonListV3Fragment extends Fragment {

    /**
     * Inputs for create. channels holds OrderInit.PayChannel items and is read through casts.
     */
    public static class ListParams {
        public ChannelStyle channelData = ChannelStyle.DEFAULT;
        public List channels = new ArrayList<>();
        public int initialCount;
        public String selectedId = "";
        public PayChannelListener3 listener = PayChannelListener3.DEFAULT;
        public PayChannelAdapter.OnChannelSelectedListener adapterListener = PayChannelAdapter.OnChannelSelectedListener.DEFAULT;

        /**
         * Returns null for an empty list, so callers must check before reading the id.
         */
        public OrderInit.PayChannel getFirstChannel() {
            return channels.isEmpty() ? null : (OrderInit.PayChannel) channels.get(0);
        }

        /**
         * Shallow copy: the copy shares the channel list with this one. onCreateView then gives
         * the copy its own list, so trimming never touches the original.
         */
        public ListParams copy() {
            ListParams params = new ListParams();
            params.channelData = this.channelData;
            params.channels = this.channels;
            params.initialCount = this.initialCount;
            params.selectedId = this.selectedId;
            params.listener = this.listener;
            params.adapterListener = this.adapterListener;
            return params;
        }
    }

    private View showMoreView;
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private ChannelListAdapter adapter;
    /**
     * Set once the adapter holds every channel in params; it stops showAllChannels and the fling
     * handler from adding items twice.
     */
    private boolean allShown = false;
    private ListParams params = new ListParams();

    public static LandCommonListV3Fragment create(ListParams params) {
        LandCommonListV3Fragment fragment = new LandCommonListV3Fragment();
        fragment.params = params;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        context = getContext();
        rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_land_common_list, parent, false);
        recyclerView = rootView.findViewById(R.id.netease_mpay__pay_rv_land_list);
        // This runs before allShown is computed below. On first creation allShown is still false
        // here, so the fling listener is set whenever the root is a CustomNestedScrollView.
        setupRecyclerView(recyclerView);

        ListParams listParams = params.copy();
        // For example, initialCount 4 with 6 channels shows 4 items. initialCount 10 with 6
        // channels shows all 6.
        int initialSize = Math.min(listParams.initialCount, listParams.channels.size());
        // Copied into a new list, so the adapter owns its items instead of holding a view backed
        // by params.channels.
        listParams.channels = new ArrayList<>(listParams.channels.subList(0, initialSize));
        // Wraps the outer listener. It marks the root selected, forwards the pick, and scrolls
        // when the channel is among the last three of the full list. With 8 channels, positions 5
        // to 7 scroll; an unknown id gives -1 and does not.
        listParams.adapterListener = new PayChannelAdapter.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(OrderInit.PayChannel channel) {
                rootView.setSelected(true);
                params.adapterListener.onChannelSelected(channel);
                int targetPosition = PayChannelUtil.indexOfChannel(params.channels, channel.id);
                if(targetPosition >= params.channels.size() - 3){
                    scrollToIndex(targetPosition);
                }
            }
        };
        adapter = new ChannelListAdapter(recyclerView, getChildFragmentManager(), listParams);
        recyclerView.setAdapter(adapter);

        showMoreView = rootView.findViewById(R.id.netease_mpay__show_more_channel);
        // True when nothing was trimmed; then the "show more" view is hidden and never wired up.
        allShown = listParams.channels.size() == params.channels.size();
        if (allShown) {
            showMoreView.setVisibility(View.GONE);
        } else {
            ViewUtils.prepareClickable(showMoreView).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    showAllChannels();
                }
            }.toListener());
        }
        // Only ACTION_DOWN on the root is consumed. It expands the list and, if nothing is picked
        // yet, selects the first channel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectDefaultChannel();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * With no current selection, it expands the list and selects the first channel of the full
     * list; an empty list does nothing. With a selection, it only expands.
     */
    private void selectDefaultChannel() {
        if (adapter.getSelectedChannel() == null) {
            OrderInit.PayChannel channel = params.getFirstChannel();
            String channelId = channel != null ? channel.id : null;
            if (!TextUtils.isEmpty(channelId)) {
                showAllChannels();
                selectChannel(channelId);
            }
        } else {
            showAllChannels();
        }
    }

    /**
     * Appends the channels from the adapter's item count to the end of params.channels. This
     * relies on the adapter holding exactly the leading channels: with 4 of 6 shown, indices 4 and
     * 5 are added.
     */
    private void showAllChannels() {
        if (allShown) {
            return;
        }
        allShown = true;
        showMoreView.setVisibility(View.GONE);
        List extraItems = new ArrayList<>(params.channels.subList(adapter.getItemCount(), params.channels.size()));
        adapter.addChannels(extraItems);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new LineItemDecoration(context));
        recyclerView.setItemAnimator(null);
        if (!allShown) {
            final int space = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            if (rootView instanceof CustomNestedScrollView) {
                CustomNestedScrollView scrollView = (CustomNestedScrollView) rootView;
                // A fling is ignored once the list is expanded or while the view is not scrolled
                // to the bottom. Otherwise the list expands when the absolute velocity exceeds the
                // space_20 dimension in pixels.
                scrollView.setOnFlingListener(new CustomNestedScrollView.OnFlingListener() {
                    @Override
                    public void onFling(int velocityY) {
                        StringBuildHelper.logStringInt("LandCommonListV3Fragment ScrollView onFling: ", velocityY);
                        if(allShown){
                            return;
                        }
                        if(!scrollView.hasScroll2Bottom()){
                            Logger2.log("LandCommonListV3Fragment ScrollView hasScroll2Bottom: false");
                            return;
                        }
                        if(Math.abs(velocityY) > space){
                            showAllChannels();
                        }
                    }
                });
            }

        }
    }

    /**
     * Does nothing before onCreateView. A null or unknown id gives index -1 and clears the root's
     * selected state, which is how LandSelectorFragment deselects this list. A target beyond the
     * shown items expands the list first, so the adapter holds it before being told to select it.
     */
    public void selectChannel(String channelId) {
        if(rootView == null || adapter == null){
            return;
        }
        // 选中追加选中态
        int targetPosition = PayChannelUtil.indexOfChannel(params.channels, channelId);
        rootView.setSelected(targetPosition >= 0);
        if (targetPosition >= adapter.getItemCount()) {
            showAllChannels();
        }
        adapter.setSelectedChannel(channelId);
        scrollToIndex(targetPosition);
    }

    /**
     * Casts the root, so the inflated layout root must be a NestedScrollView.
     */
    private void scrollToIndex(int targetPosition){
        PayChannelUtil.scrollToPosition((NestedScrollView) rootView, recyclerView, targetPosition);
    }

    /**
     * Does nothing before onCreateView; afterwards it redraws the adapter's current items without
     * adding or removing any.
     */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
