/*
 * Shows every background-music track, grouped by category, in a dialog with two lists. Tapping a
 * category row highlights it and calls updateBgmListView, which swaps the BgmListAdapter data for
 * that category; the music list starts on the first category. Tapping a track hands it to the
 * advised-list adapter from BgmAdvisedView, which moves it to the top of the recommended list and
 * selects it, and then this dialog closes. setAdvisedListAdapter must have been called before a
 * track is tapped.
 */
package com.netease.unisdk.ngvideo.view.bgm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.view.BaseDialog;
import com.netease.unisdk.ngvideo.view.Mediator;

import java.util.List;

public class AllBgmDialog extends BaseDialog {
    private ListView mCategoryList;
    private ListView mBgmList;

    /**
     * Supplied by the caller; a track tap dereferences it, so it has to be set before that tap.
     */
    private BgmAdvisedView.AdvisedListAdapter mAdvisedListAdapter;
    private BgmListAdapter mBgmListAdapter;

    public AllBgmDialog(Activity activity, Mediator mediator) {
        super(activity, mediator);
    }

    public void setAdvisedListAdapter(BgmAdvisedView.AdvisedListAdapter advisedListAdapter) {
        mAdvisedListAdapter = advisedListAdapter;
    }

    @Override
    protected View initContentView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View container = inflater.inflate(ResIdReader
                .getLayoutId(mActivity, "uni_video_all_bgm_dialog"), null);

        // The close button only destroys the dialog; no track is chosen.
        container.findViewById(ResIdReader.getId(mActivity, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
        mCategoryList = (ListView) container.findViewById(ResIdReader.getId(mActivity, "category_list"));
        mBgmList = (ListView) container.findViewById(ResIdReader.getId(mActivity, "bgm_list"));

        // Both lists turn off the over-scroll edge effect.
        mCategoryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mBgmList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mCategoryList.setAdapter(new CategoryListAdapter(mActivity, this));
        mBgmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the bgm adapter's current data, that is, the tracks of the
                // category last chosen.
                mAdvisedListAdapter.addItemToFirstPosition((BgmInfo) mBgmListAdapter.getItem(position));
                destroy();
            }
        });
        // The listener above reads mBgmListAdapter only at click time, so creating the adapter
        // after registering the listener still works.
        mBgmListAdapter = new BgmListAdapter(mActivity);
        // setData must run before the list asks for getCount, since mData starts null; the initial
        // data is the first category's tracks.
        mBgmListAdapter.setData(BgmDataManager.getBgmDataBytCategory(BgmDataManager.getCategory(0)));
        mBgmList.setAdapter(mBgmListAdapter);

        return container;
    }

    @Override
    protected int getDialogWidth() {
        // Sized as fractions of the screen, with the cast truncating: a 1920×1080 screen gives
        // 1344 × 918 pixels.
        return (int) (mScreenWidth * 0.7);
    }

    @Override
    protected int getDialogHeight() {
        return (int) (mScreenHeight * 0.85);
    }

    /**
     * Replaces the data reference and redraws the list; called from a category row click.
     */
    public void updateBgmListView(String category) {
        mBgmListAdapter.setData(BgmDataManager.getBgmDataBytCategory(category));
        mBgmListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh TextView for every row and tracks the highlighted category by position, so a
     * rebuilt row keeps its highlight.
     */
    public class CategoryListAdapter extends BaseAdapter {
        private List<String> mData;
        private Context mContext;
        private AllBgmDialog mDialog;

        private TextView mSelectedItem;
        /**
         * -1 means no row is highlighted, which is the starting state even though the music list
         * already shows the first category.
         */
        private int mSelectedPosition = -1;

        public CategoryListAdapter(Context context, AllBgmDialog dialog) {
            mContext = context;
            mDialog = dialog;
            mData = BgmDataManager.getCategoryList();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TextView textView = new TextView(mContext);
            textView.setText(mData.get(position));
            textView.setTextColor(Color.parseColor("#f0ddc3"));
            textView.setTextSize(16);
            textView.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_a_n"));
            textView.setGravity(Gravity.CENTER);
            if (position == mSelectedPosition) {
                textView.setTextColor(Color.parseColor("#895832"));
                textView.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_a_f"));
                // Re-pointing mSelectedItem at the newly built view keeps the click handler's
                // unhighlight step aimed at the view actually on screen.
                mSelectedItem = textView;
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already highlighted row does nothing, so the music list is not
                    // reloaded.
                    if (mSelectedItem == textView) {
                        return;
                    }

                    // Restore the normal colors on the previous row before highlighting this one,
                    // so only one row looks selected.
                    if (mSelectedItem != null) {
                        mSelectedItem.setTextColor(Color.parseColor("#f0ddc3"));
                        mSelectedItem.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_a_n"));
                    }

                    textView.setTextColor(Color.parseColor("#895832"));
                    textView.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_a_f"));
                    mSelectedItem = textView;
                    mSelectedPosition = position;

                    // The category name is read back from the row text, which holds the string
                    // taken from mData.
                    String category = (String) textView.getText();
                    mDialog.updateBgmListView(category);
                }
            });
            return textView;
        }
    }

    public class BgmListAdapter extends BaseAdapter {
        private Context mContext;
        private List<BgmInfo> mData;
        private LayoutInflater mInflater;
        private int mItemViewLayoutId;

        public BgmListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mItemViewLayoutId = ResIdReader.getLayoutId(context, "uni_video_all_bgm_list_view_item");
        }

        public void setData(List<BgmInfo> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // Requires setData to have run; mData starts null.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both text fields are rewritten every time, so no stale
            // name or subtitle remains.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(mItemViewLayoutId, null);
            }

            TextView nameTv = (TextView) view.findViewById(ResIdReader.getId(mContext, "bgm_item_name_tv"));
            TextView subtitleTv = (TextView) view.findViewById(ResIdReader.getId(mContext, "bgm_item_subtitle_tv"));

            BgmInfo bgmInfo = mData.get(position);
            nameTv.setText(bgmInfo.name);
            subtitleTv.setText(bgmInfo.subtitle);
            return view;
        }
    }


}
