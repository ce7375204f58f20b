/*
 * Shows a vertical list of payment channels that starts with at most maxCount entries and can grow
 * to the full list. onCreateView gives PortCommonListAdapter a trimmed copy of the ListConfig and,
 * when entries were cut, wires three ways to reveal the rest: the "show more" view, a touch-down
 * on the content view, and a fast fling once scrolled to the bottom. expandAll appends the hidden
 * tail, and allShown makes sure it does so at most once. Adapter selections pass through
 * IntlItemListener, which forwards them to the caller's listener and scrolls items near the end
 * into view.
 */
package com.netease.mpay.pay.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.adapter.PortCommonListAdapter;
import com.netease.mpay.pay.divider.BottomSpacingDecoration;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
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

public class PortCommonListFragment extends Fragment {
    private Context context;
    private View contentView;
    private PortCommonListAdapter adapter;
    private View showMoreView;
    private RecyclerView recyclerView;
    /**
     * Replaced by newInstance; this empty default applies only when the no-argument constructor is
     * used on its own.
     */
    private ListConfig config = new ListConfig();
    /**
     * True once the adapter holds every channel in config; expandAll and the fling listener both
     * check it, so the tail is appended at most once.
     */
    private boolean allShown = false;

    public PortCommonListFragment() {
    }

    public static PortCommonListFragment newInstance(@NonNull ListConfig config) {
        PortCommonListFragment f = new PortCommonListFragment();
        f.config = config;
        return f;
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        context = getContext();
        contentView = inflater.inflate(R.layout.netease_mpay__pay_v3_port_common_list, container, false);
        recyclerView = contentView.findViewById(R.id.netease_mpay__pay_rv_port_list);
        // Runs after contentView is assigned because it checks contentView's type. On first
        // creation it also runs before allShown is computed, so allShown is still false there and
        // the fling listener is attached whenever the view is a CustomNestedScrollView; the
        // listener checks allShown again each time it fires.
        setupRecyclerView(recyclerView);

        // copy is shallow, so config2.channels is the same list as config.channels until the next
        // line replaces it with a new list of the first replaceIndex entries. Example: maxCount 3
        // with 5 channels gives replaceIndex 3; maxCount 10 with 4 channels gives 4.
        ListConfig config2 = config.copy();
        int replaceIndex = Math.min(config2.maxCount, config2.channels.size());
        config2.channels = new ArrayList<>(config2.channels.subList(0, replaceIndex));
        // Only the adapter's copy gets IntlItemListener; config keeps the caller's itemListener,
        // which IntlItemListener forwards to.
        config2.itemListener = new IntlItemListener();
        adapter = new PortCommonListAdapter(recyclerView, getChildFragmentManager(), config2);
        recyclerView.setAdapter(adapter);

        showMoreView = contentView.findViewById(R.id.netease_mpay__show_more_channel);

        // Equal sizes mean nothing was cut, so the "show more" view is hidden and no expand
        // trigger is wired.
        allShown = config2.channels.size() == config.channels.size();
        if (allShown) {
            showMoreView.setVisibility(View.GONE);
        } else {
            ViewUtils.prepareClickable(showMoreView).setOnClickListener((new SafeClickListener(){
                @Override
                public void onSafeClick(View v) {
                    expandAll();
                }
            }).toListener());

            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch-down on the content view expands the list; returning true consumes
                    // that down event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        expandAll();
                        return true;
                    }
                    return false;
                }
            });
        }
        return contentView;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(spacing));
        // With no item animator, redraws after notifyDataSetChanged and appended rows show up
        // without change animations.
        recyclerView.setItemAnimator(null);

        if (!allShown) {
            // A pixel dimension used as the fling speed threshold. Example: if it resolves to 60,
            // a fling with velocityY -80 expands the list because the absolute value is compared,
            // while 40 does not.
            int maxFlingVelocity = getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_20);
            if (contentView instanceof CustomNestedScrollView) {
                CustomNestedScrollView scrollView = (CustomNestedScrollView)contentView;
                scrollView.setOnFlingListener(new CustomNestedScrollView.OnFlingListener() {
                    @Override
                    public void onFling(int velocityY) {
                        StringBuildHelper.logStringInt("PortCommonListV3Fragment ScrollView onFling: ", velocityY);
                        if(allShown){
                            return;
                        }
                        // A fling only counts once the scroll view reports it has reached the
                        // bottom.
                        if(!scrollView.hasScroll2Bottom()){
                            Logger2.debug("PortCommonListV3Fragment ScrollView hasScroll2Bottom: false");
                            return;
                        }
                        if(Math.abs(velocityY) > maxFlingVelocity) {
                            expandAll();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only redraws the rows the adapter already holds; neither channel list is changed.
     */
    public void notifyDataChanged(){
        if(adapter == null)return;
        adapter.notifyDataSetChanged();
    }

    public void selectChannel(@NonNull ChannelItem channelObj) {
        if(channelObj == null)return;
        if(contentView == null)return;
        if(adapter == null)return;
        // The index is looked up in the full list, not the adapter's rows. Example: maxCount 3
        // with 5 channels, selecting index 4 gives 4 >= 3, so the list is expanded first and the
        // row exists before it is tagged and scrolled to.
        int index = PayChannelUtil.indexOfChannel(config.channels, channelObj.channelId);
        if(index >= adapter.getItemCount()) {
            expandAll();
        }
        adapter.selectTag(channelObj);
        scrollToIndex(index);
    }

    private void scrollToIndex(int index) {
        PayChannelUtil.scrollToPosition((NestedScrollView) contentView, recyclerView, index);
    }

    private void expandAll() {
        if (allShown)
            return;
        allShown = true;
        showMoreView.setVisibility(View.GONE);
        // The tail starts at the adapter's current count. Example: 5 channels with 3 shown gives
        // subList(3, 5), which appends the last two. Copying into a new list keeps the adapter
        // from holding a view onto config.channels.
        List<OrderInit.PayChannel> leftChannels = new ArrayList<>(config.channels.subList(adapter.getItemCount(), config.channels.size()));
        adapter.appendChannels(leftChannels);
    }

    private class IntlItemListener implements PayChannelAdapter.OnChannelSelectedListener {
        @Override
        public void onChannelSelected(OrderInit.PayChannel channel) {
            // Forwards first, then scrolls only when the pick is among the last three of the full
            // list. Example: with 8 channels the threshold is 5, so indices 5, 6 and 7 scroll;
            // with 2 channels the threshold is -1, so every pick scrolls.
            config.itemListener.onChannelSelected(channel);
            int index = PayChannelUtil.indexOfChannel(config.channels, channel.id);
            if (index >= config.channels.size() - 3) {
                scrollToIndex(index);
            }
        }
    }

    public static class ListConfig {
        public ChannelStyle style = ChannelStyle.DEFAULT;
        public List<OrderInit.PayChannel> channels = new ArrayList<>();
        public int maxCount;
        public ChannelItem selection = ChannelItem.EMPTY;

        public PayChannelListener3 channelListener = PayChannelListener3.DEFAULT;
        public PayChannelAdapter.OnChannelSelectedListener itemListener = PayChannelAdapter.OnChannelSelectedListener.DEFAULT;

        /**
         * Same lookup as SelectorParams: the "epay" channel, or PayChannel.EMPTY when there is
         * none.
         */
        public OrderInit.PayChannel getDefaultChannel() {
            OrderInit.PayChannel channel = OrderInit.findChannel(channels, "epay");
            return channel == null ? OrderInit.PayChannel.EMPTY : channel;
        }

        /**
         * Shallow copy: the channel list, selection and listeners are shared with the original, so
         * a caller that needs a different list must assign a new one, as onCreateView does.
         */
        public ListConfig copy() {
            ListConfig config = new ListConfig();
            config.style = style;
            config.channels = channels;
            config.maxCount = maxCount;
            config.selection = selection;
            config.channelListener = channelListener;
            config.itemListener = itemListener;
            return config;
        }
    }
}
