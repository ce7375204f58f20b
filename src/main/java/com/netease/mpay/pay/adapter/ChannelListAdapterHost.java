/*
 * Builds and configures the pay-channel RecyclerView and its PayChannelAdapter, choosing between a
 * two-column grid and a single-column list from SdkFeatureChecker.isLandscapeConfig. setupAdapter
 * must run first: it stores the channel type and maxShownCount that countVisibleItems reads, and
 * it creates the adapter that updateChannels and getSelectedChannel rely on. It also installs
 * layout, spacing, scroll and fling handling, the first three only once per ChannelType.
 * ChannelList cuts the raw channels down to the visible count and resolves the initial selection.
 * The static scrollToPosition and the scroll listener share the RecyclerView tag -61526: a far
 * target is stored there and aligned to the top once it has been laid out.
 */
package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;
import com.netease.mpay.Logger2;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.pay.divider.BottomSpacingDecoration;
import com.netease.mpay.pay.divider.GridSpacingDecoration;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapterHost {

    /**
     * Null until setupAdapter runs; while it is null, updateChannels does nothing and
     * getSelectedChannel returns null.
     */
    private PayChannelAdapter adapter = null;
    private ChannelType channelType = ChannelType.MAIN_PAY_CHANNEL;

    /**
     * Fixed in the constructor; it drives the column count (2 or 1), the decoration type and the
     * main-list cap in countVisibleItems.
     */
    private boolean useGridLayout;
    /**
     * Extra cap for the main list; zero or a negative value means no cap beyond the layout
     * default. It is overwritten on every setupAdapter call.
     */
    private int maxShownCount;
    /**
     * Channel types whose RecyclerView setup is already done, so that repeated setupAdapter calls
     * for the same type don't stack another decoration or scroll listener.
     */
    private ArrayList<ChannelType> initializedTypes = new ArrayList<>();

    public enum ChannelType {
        MAIN_PAY_CHANNEL,
        ALL_PAY_CHANNEL,
    }

    public ChannelListAdapterHost(Context context) {
        useGridLayout = SdkFeatureChecker.isLandscapeConfig(context);
    }

    /**
     * The main list shows at most 4 (grid) or 3 (list) channels, limited to the list size and then
     * to a positive maxShownCount; the all-channels view shows every channel. Example: a grid with
     * 10 channels and maxShownCount 2 gives min(4, 2) = 2, and a list with 2 channels and no cap
     * gives 2.
     */
    private int countVisibleItems(List<OrderInit.PayChannel> channels, ChannelType channelType) {
        switch (channelType) {
        case MAIN_PAY_CHANNEL:
            int mainChannelsCount = useGridLayout ? 4 : 3;
            mainChannelsCount = mainChannelsCount > channels.size() ? channels.size() : mainChannelsCount;
            if (maxShownCount > 0) {
                return Math.min(mainChannelsCount, maxShownCount);
            }
            return mainChannelsCount;
        case ALL_PAY_CHANNEL:
        default:
            return channels.size();
        }
    }

    /**
     * Rebuilds the visible slice using the type last passed to setupAdapter. The selection names
     * are passed as null, so only the channel list is pushed and the adapter keeps handling its
     * own selection.
     */
    public void updateChannels(List<OrderInit.PayChannel> rawChannels) {
        if (adapter == null) {
            return;
        }
        if (channelType == null) {
            return;
        }
        if (rawChannels == null) {
            return;
        }

        ChannelList newChannelList = new ChannelList(rawChannels, channelType, null, null);
        adapter.updateChannels(newChannelList.channels);
    }

    /**
     * Holds the first countVisibleItems channels in their original order. It reads maxShownCount
     * from the outer host, so that field must be set before construction.
     */
    public class ChannelList {
        List<OrderInit.PayChannel> channels = new ArrayList<>();
        String selectedName;

        public ChannelList(List<OrderInit.PayChannel> rawChannels, ChannelType currentChannelType, String adapterSelectedName, String defaultSelectedName) {
            int itemsCount = countVisibleItems(rawChannels, currentChannelType);
            for (int i = 0; i < itemsCount; i++) {
                OrderInit.PayChannel payChannel = rawChannels.get(i);
                channels.add(payChannel);
                // The requested selection is kept only if its id is among the visible channels.
                // For example, visible ids A, B, C with a request for D fall back to
                // defaultSelectedName. TextUtils.isEmpty also treats an empty name as no match.
                if (adapterSelectedName != null && adapterSelectedName.equals(payChannel.id)) {
                    selectedName = adapterSelectedName;
                }
            }
            if (TextUtils.isEmpty(selectedName)) {
                selectedName = defaultSelectedName;
            }
        }
    }

    public static int countItemsFor(ChannelListAdapterHost instance,
                                    List<OrderInit.PayChannel> channels, ChannelType channelType) {
        return instance.countVisibleItems(channels, channelType);
    }

    /**
     * Layout manager, decoration and scroll listener are installed once per ChannelType.
     * channelType, maxShownCount and a new adapter are set on every call, and the new adapter
     * replaces any previous one on channelList.
     */
    public PayChannelAdapter setupAdapter(Context context,
                                          String adapterTag,
                                          ChannelType currentChannelType,
                                          RecyclerView channelList,
                                          final List<OrderInit.PayChannel> rawChannels,
                                          final String adapterSelectedName,
                                          final String defaultSelectedName,
                                          int maxShownCount,
                                          PayChannelAdapter.OnChannelSelectedListener adapterListener,
                                          final OnFlingListener flingListener,
                                          final OnChannelStateListener onChannelStateListener) {
        Resources res = context.getResources();
        boolean channelInitialized = false;
        for (ChannelType type : initializedTypes) {
            if (type == currentChannelType) {
                channelInitialized = true;
                break;
            }
        }
        if (!channelInitialized) {
            int columnCount = 1;
            if (useGridLayout) {
                columnCount = 2;
            }

            final GridLayoutManager layoutManger = new GridLayoutManager(context, columnCount);
            channelList.setLayoutManager(layoutManger);

            int itemDecorationHeight = res.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
            int itemDecorationWidth = res.getDimensionPixelSize(R.dimen.netease_mpay__space_3);
            RecyclerView.ItemDecoration decoration;
            // The grid decoration gets a span count of 2 to match the two columns; the list only
            // needs space under each item.
            if (useGridLayout) {
                decoration = new GridSpacingDecoration(itemDecorationWidth, itemDecorationHeight, 2);
            } else {
                decoration = new BottomSpacingDecoration(itemDecorationHeight);
            }
            // Item decorations accumulate on a RecyclerView, which is why this block is guarded by
            // initializedTypes.
            channelList.addItemDecoration(decoration);

            if (onChannelStateListener != null) {
                channelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        super.onScrollStateChanged(rv, newState);
                        StringBuildHelper.logStringInt("newState = ", newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        Logger2.debug("dx = " + dx + ", dy = " + dy);
                        Logger2.debug("isInBottom = " + ViewUtils.isInBottom(recyclerView) +
                                "\n" + layoutManger.findFirstCompletelyVisibleItemPosition() + " " + layoutManger.findFirstVisibleItemPosition() +
                                "\n" + layoutManger.findLastCompletelyVisibleItemPosition() + " " + layoutManger.findLastVisibleItemPosition());

                        // Reports on every scroll callback whether the list has reached its
                        // bottom.
                        boolean isInBottom = ViewUtils.isInBottom(recyclerView);
                        onChannelStateListener.onChanged(isInBottom);

                        // A target position left by scrollToPosition: align it to the top once it is laid out
                        if (recyclerView.getTag(-61526) instanceof Integer) {
                            int position = (int) recyclerView.getTag(-61526);
                            // Resetting the tag to -1 makes the alignment run only once: later
                            // passes compute a negative relative position, or zero with no
                            // children, and skip. The child index is the position minus the first
                            // visible position, and scrolling by that child's top moves it to the
                            // top of the list.
                            recyclerView.setTag(-61526, -1);
                            int relativePosition = position - layoutManger.findFirstVisibleItemPosition();
                            if (relativePosition >= 0 && relativePosition < recyclerView.getChildCount()) {
                                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(relativePosition).getTop());
                            }
                        }
                    }

                });
            }
            initializedTypes.add(currentChannelType);
        }

        // Both values must be stored before ChannelList is built below, because countVisibleItems
        // reads maxShownCount.
        this.channelType = currentChannelType;
        this.maxShownCount = maxShownCount;

        ChannelList channelsContainer = new ChannelList(rawChannels, channelType, adapterSelectedName, defaultSelectedName);
        if (flingListener != null) {
            // The fling hook is installed only when the main list hides some channels. For
            // example, 5 channels in list mode give 3 < 5; with 3 or fewer channels there is
            // nothing more to reveal.
            if (countVisibleItems(rawChannels, ChannelType.MAIN_PAY_CHANNEL) < countVisibleItems(rawChannels, ChannelType.ALL_PAY_CHANNEL)) {
                final int flingThreshold = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_30);
                channelList.setOnFlingListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        // Only a downward fling faster than the space_30 dimension, compared as a
                        // velocity, counts. Returning false leaves the normal fling to
                        // RecyclerView.
                        if (velocityY > flingThreshold) {
                            flingListener.onFlingPast();
                        }
                        return false;
                    }
                });
            }
        }


        adapter = new PayChannelAdapter(context,
                adapterTag,
                channelList,
                channelsContainer.channels,
                channelsContainer.selectedName,
                useGridLayout,
                adapterListener);
        channelList.setAdapter(adapter);

        return adapter;
    }

    /**
     * Targets the item after the last fully visible one. If none is fully visible,
     * findLastCompletelyVisibleItemPosition gives -1 and the target becomes 0. It does nothing
     * unless the layout manager is a GridLayoutManager, which setupAdapter installs.
     */
    public static void scrollToNextPage(RecyclerView channelList) {
        if (channelList == null) {
            return;
        }
        RecyclerView.LayoutManager lm = channelList.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            int lastPosition = glm.findLastCompletelyVisibleItemPosition();
            scrollToPosition(channelList, lastPosition + 1);
        }
    }

    /**
     * Items at or above the first visible one are brought in with smoothScrollToPosition. Visible
     * items are aligned by scrolling their top to the top of the list. Items further down are only
     * scrolled toward, and the top alignment then depends on the onScrolled listener, which exists
     * only if setupAdapter got a non-null OnChannelStateListener.
     */
    public static void scrollToPosition(RecyclerView channelList, int position) {
        if (channelList == null) {
            return;
        }
        RecyclerView.LayoutManager lm = channelList.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            int firstPosition = glm.findFirstVisibleItemPosition();
            int lastPosition = glm.findLastVisibleItemPosition();
            if (position <= firstPosition) {
                channelList.smoothScrollToPosition(position);
            } else if (position <= lastPosition) {
                channelList.smoothScrollBy(0, channelList.getChildAt(position - firstPosition).getTop());
            } else {
                channelList.smoothScrollToPosition(position);
                // Remembered so that onScrolled can align the item once it becomes visible
                channelList.setTag(-61526, position);
            }
        }
    }

    /**
     * Null before setupAdapter has created an adapter.
     */
    public OrderInit.PayChannel getSelectedChannel() {
        return adapter != null ? adapter.getSelectedChannel() : null;
    }

    /**
     * Receives the bottom-reached flag on every scroll callback of the list set up by
     * setupAdapter.
     */
    public interface OnChannelStateListener {
        void onChanged(boolean isInBottom);
    }

    /**
     * Called on a fast downward fling, and only when the main list hides some channels.
     */
    public interface OnFlingListener {
        void onFlingPast();
    }
}
