/*
 * Lists the filters from FilterManager.getDatas() vertically. On a tap it builds the matching GPU
 * filter, hands it to a listener, moves the selection frame to that row and stores the row's
 * index. init must run before setSelection, since the ListView and the adapter are created there,
 * and isInited reports whether it has run. Rows are FilterItemView instances cached by the
 * adapter, and selection goes through them into the selected flag of each shared FilterInfo.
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

import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.data.info.FilterInfo;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout {
    private static final String TAG = "FilterView";

    private ListView listView;
    private FilterListAdapter mFilterListAdapter;
    private int mPos = 0;
    /**
     * Becomes true only at the end of init.
     */
    private boolean mInited = false;

    public FilterView(Context context) {
        super(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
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
        // The row gap comes from a dimension resource resolved by name; the margins below are raw
        // pixels.
        listView.setDividerHeight(getDimensionPixelOffset("uni_video_filter_view_divider_height"));
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 15, 0, 15);
        addView(listView, params);

        mFilterListAdapter = new FilterListAdapter(getContext(), FilterManager.getDatas());
        listView.setAdapter(mFilterListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                FilterInfo info = (FilterInfo) mFilterListAdapter.getItem(position);
                NgLog.i(TAG, "onItemClick : " + info.id);

                // createFilterForType is called on every tap, so the listener gets a new filter
                // object even when the same row is tapped again.
                filterSwitchListener.onFilterSwitch(FilterManager.createFilterForType(getContext(), info.type));

                mFilterListAdapter.changeSelectedItemView((FilterItemView) view);
                // Stored after the selection change, so getPosition reports the last tapped row.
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
     * Changes only the stored index, not which row is highlighted.
     */
    public void setInitPosition(int position) {
        mPos = position;
    }
    
    public int getPosition() {
        return mPos;
    }
    
    /**
     * Scrolls to the row without changing which one is highlighted.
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
            mItemViews = new ArrayList<FilterItemView>(datas.size());

            // Every image view reads this static id when it builds its frame, so it is set here,
            // before the list asks for any row.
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
            // Every id is 0, so rows are told apart by position only.
            return 0;
        }

        /**
         * convertView is ignored and every row is built once, then cached at the index of its
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterItemView itemView = getItemView(position);
            if (itemView == null) {
                itemView = new FilterItemView(mContext);
                itemView.init(mDatas.get(position));

                // When first built, row 0 starts selected and every other row unselected; because
                // onSelected writes the FilterInfo flag, this resets any flag stored earlier.
                if (position == 0) {
                    itemView.onSelected(true);
                } else {
                    itemView.onSelected(false);
                }
                // Padding with nulls lets set work for any position: building row 2 into an empty
                // cache gives [null, null, row].
                while (mItemViews.size() <= position) {
                    mItemViews.add(null);
                }
                mItemViews.set(position, itemView);
            }
            return itemView;
        }

        private FilterItemView getItemView(int position) {
            try {
                // An out-of-range index throws, and the null returned here tells getView to build
                // the row.
                return mItemViews.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Rows that were never built are not in the cache and keep whatever flag their FilterInfo
         * holds.
         */
        public void changeSelectedItemView(FilterItemView selectedItemView) {
            selectedItemView.onSelected(true);
            for (FilterItemView itemView : mItemViews) {
                if (itemView == null || itemView == selectedItemView)
                    continue;
                itemView.onSelected(false);
            }
        }
    }
}
