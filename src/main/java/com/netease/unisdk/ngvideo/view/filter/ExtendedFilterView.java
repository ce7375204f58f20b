/*
 * Builds a vertical list of filter entries, highlights the chosen one, and hands a newly made GPU
 * filter for it to a listener. init picks the data set: FilterManager.getExtDatas() when
 * NgVideoSettings.showCartoon is on, otherwise getDatas(). It then wires a click handler that
 * creates the filter, moves the selection frame to the tapped row and records that row's position.
 * The adapter builds each FilterItemView once and caches it by position. Selection is toggled
 * through those views, which writes the selected flag into the shared FilterInfo.
 */
package com.netease.unisdk.ngvideo.view.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.data.info.FilterInfo;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.util.ArrayList;
import java.util.List;

public class ExtendedFilterView extends LinearLayout {
    private static final String TAG = "ExtendedFilterView";

    private ListView listView;
    private FilterListAdapter mFilterListAdapter;
    /**
     * Holds the last tapped position, or the value given to setInitPosition; it starts at 0.
     */
    private int mPos = 0;
    private boolean mInited = false;

    public ExtendedFilterView(Context context) {
        super(context);
    }

    public ExtendedFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isInited() {
        return mInited;
    }

    public void init(final OnFilterSwitchListener filterSwitchListener) {
        setVisibility(View.VISIBLE);
        setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(getDimensionPixelOffset("uni_video_filter_view_divider_height"));
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 15, 0, 15);
        addView(listView, params);

        if (NgVideoSettings.showCartoon) {
            mFilterListAdapter = new FilterListAdapter(getContext(), FilterManager.getExtDatas());
        } else {
            mFilterListAdapter = new FilterListAdapter(getContext(), FilterManager.getDatas());
        }

        listView.setAdapter(mFilterListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                FilterInfo info = (FilterInfo) mFilterListAdapter.getItem(position);
                NgLog.i(TAG, "onItemClick : " + info.id);

                // A new filter object is made from the entry's type on every tap, so the listener
                // receives a fresh instance each time.
                filterSwitchListener.onFilterSwitch(FilterManager.createFilterForType(getContext(), info.type));

                // The clicked view is a row returned by getView, so the cast to FilterItemView
                // holds.
                mFilterListAdapter.changeSelectedItemView((FilterItemView) view);
                mPos = position;
            }
        });

        mInited = true;
    }

    private int getDimensionPixelOffset(String resName) {
        return getResources().getDimensionPixelOffset(ResIdReader.getDimenId(getContext(), resName));
    }

    public interface OnFilterSwitchListener {
        void onFilterSwitch(GPUFilter newFilter);
    }

    /**
     * Only records the index; the highlighted row and the scroll position stay as they are.
     */
    public void setInitPosition(int position) {
        mPos = position;
    }
    
    public int getPosition() {
        return mPos;
    }
    
    /**
     * Scrolls the list to the given row; init must have run first, because listView is created
     * there.
     */
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public class FilterListAdapter extends BaseAdapter {
        private Context mContext;
        private List<FilterInfo> mDatas;
        private ArrayList<FilterItemView> mItemViews;

        public FilterListAdapter(Context context, List<FilterInfo> datas) {
            mContext = context;
            mDatas = datas;
            // This is only a capacity; the list starts empty and getView pads it with nulls.
            mItemViews = new ArrayList<FilterItemView>(datas.size() + 1);

            // The frame drawable id is a static shared by every FilterItemImgView, and each one
            // reads it in its own init, so it has to be set before any row is built.
            FilterItemImgView.sSelectedBgDrawbleId = ResIdReader.getDrawableId(getContext(), "uni_video_default_filter_bg");
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterItemView itemView = getItemView(position);
            if (itemView == null) {
                itemView = new FilterItemView(mContext);
                itemView.init(mDatas.get(position));

                if (position == 0) {
                    // A newly built row at position 0 is shown selected and any other row
                    // unselected, whatever mPos holds; this also overwrites the entry's stored
                    // selected flag.
                    itemView.onSelected(true);
                } else {
                    itemView.onSelected(false);
                }
                // Padding with nulls lets rows be built in any order: building position 3 first
                // makes the cache [null, null, null, row].
                while (mItemViews.size() <= position) {
                    mItemViews.add(null);
                }
                mItemViews.set(position, itemView);
            }
            return itemView;
        }

        private FilterItemView getItemView(int position) {
            try {
                return mItemViews.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Only cached rows are cleared; an entry whose row was never built keeps its stored flag
         * until that row is built.
         */
        public void changeSelectedItemView(FilterItemView selectedItemView) {
            selectedItemView.onSelected(true);
            for (FilterItemView itemView : mItemViews) {
                if (itemView == selectedItemView || itemView == null)
                    continue;
                itemView.onSelected(false);
            }
        }
    }
}
