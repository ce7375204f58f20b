/*
 * Recommended background-music list with a button that opens the full catalogue. init loads the
 * music data asynchronously and builds the UI only when the load succeeds and recommended data
 * exists; otherwise the view is left as it was. AdvisedListAdapter keeps one BgmItemView per row
 * in mItemViews, parallel to the data list, and returns those same views instead of recycling
 * them, so each row keeps its own download and selection state. Selecting a row, by tap or through
 * AllBgmDialog, goes through the adapter's onItemClick, which resets the previous selection's
 * background and reports the choice to the OnBgmSwitchListener once the item view calls back.
 */
package com.netease.unisdk.ngvideo.view.bgm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.helper.ImageLoader;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.view.Mediator;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐背景音乐的列表
 * 可以选择一个背景音乐
 */
public class BgmAdvisedView extends LinearLayout {
    private Activity mActivity;
    private Mediator mMediator;

    private AdvisedListAdapter mAdvisedListAdapter;

    public BgmAdvisedView(Context context) {
        super(context);
    }

    public BgmAdvisedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mActivity and mMediator are stored before the load starts because the catalogue button built
     * later needs both to create AllBgmDialog.
     */
    public void init(Activity activity, Mediator mediator, final OnBgmSwitchListener switchListener) {
        mActivity = activity;
        mMediator = mediator;

        BgmDataManager.loadBgmData(activity, new BgmDataManager.BgmLoadListener() {

            @Override
            public void loadResponse(boolean isSuccess) {
                // Both conditions must hold; a failed load, or no recommended data, leaves the
                // view without children.
                if (isSuccess && BgmDataManager.hasAdvisedData()) {
                    show(switchListener);
                }
            }
        });
    }

    /**
     * Builds the children after a successful load: the catalogue button first, then the list below
     * it, matching the vertical orientation.
     */
    private void show(final OnBgmSwitchListener switchListener) {

        setVisibility(VISIBLE);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);


        final ImageView sckIV = new ImageView(getContext());
        sckIV.setBackgroundResource(ResIdReader.getDrawableId(getContext(), "uni_video_bgm_sck_bg"));
        sckIV.setImageResource(ResIdReader.getDrawableId(getContext(), "uni_video_bgm_sck"));
        sckIV.setScaleType(ImageView.ScaleType.CENTER);

        LinearLayout.LayoutParams sckIVParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left and right margins share one dimension and top and bottom another, so the button is
        // spaced symmetrically.
        sckIVParams.leftMargin = getDimensionPixelOffset("uni_video_bgm_choose_view_lr_margin");
        sckIVParams.rightMargin = sckIVParams.leftMargin;
        sckIVParams.topMargin = getDimensionPixelOffset("uni_video_bgm_choose_view_tb_margin");
        sckIVParams.bottomMargin = sckIVParams.topMargin;
        addView(sckIV, sckIVParams);
        sckIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AllBgmDialog dialog = new AllBgmDialog(mActivity, mMediator);
                // The dialog gets this view's adapter, so a track picked there is inserted into
                // this list.
                dialog.setAdvisedListAdapter(mAdvisedListAdapter);
                dialog.show();
            }
        });


        ListView listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        // Transparent dividers and selector: rows are separated only by the divider height, and a
        // tap shows no highlight.
        listView.setDivider(new ColorDrawable(0x00000000));
        listView.setDividerHeight(getDimensionPixelOffset("uni_video_bgm_choose_view_divider_height"));
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setSelector(new ColorDrawable(0x00000000));
        addView(listView);

        mAdvisedListAdapter = new AdvisedListAdapter(getContext(), switchListener, listView);
        listView.setAdapter(mAdvisedListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdvisedListAdapter.onItemClick(position);
            }
        });
    }

    private int getDimensionPixelOffset(String dimenName) {
        return getResources().getDimensionPixelOffset(ResIdReader.getDimenId(getContext(), dimenName));
    }

    public class AdvisedListAdapter extends BaseAdapter {
        private List<BgmInfo> mData;
        private List<BgmItemView> mItemViews;
        private Context mContext;
        private ListView mListView;
        private OnBgmSwitchListener mBgmSwitchListener;

        private BgmItemView mSelectedItemView;

        public AdvisedListAdapter(Context context, OnBgmSwitchListener listener, ListView listView) {
            mContext = context;
            mBgmSwitchListener = listener;
            mListView = listView;
            mData = BgmDataManager.getAdvisedData();
            mItemViews = new ArrayList<BgmItemView>();

            // ImageLoader is initialized before any item view starts loading its icon.
            ImageLoader.init(context);

            // These static sizes and drawable ids must be set before any BgmItemImgView or
            // progress view is built, since both read them at construction; setting them here runs
            // before getView creates the first row.
            BgmItemImgView.sImgBgSize = getResources().getDimensionPixelOffset(ResIdReader.getDimenId(getContext(), "uni_video_bgm_img_bg_size"));
            BgmItemImgView.sImgSize = getResources().getDimensionPixelOffset(ResIdReader.getDimenId(getContext(), "uni_video_bgm_img_size"));
            BgmItemImgView.sUndownBgDrawbleId = ResIdReader.getDrawableId(getContext(), "uni_video_bgm_img_bg_un_download");
            BgmItemImgView.sSelectedBgDrawbleId = ResIdReader.getDrawableId(getContext(), "uni_video_bgm_img_bg_selected");
            BgmItemImgView.sDownloadBgDrawbleId = ResIdReader.getDrawableId(getContext(), "uni_video_bgm_img_bg_download");
            BgmItemImgView.sImgBgDrawbleId = ResIdReader.getDrawableId(getContext(), "uni_video_bgm_item_bg2");
        }

        public void addItemToFirstPosition(BgmInfo bgmInfo) {
            BgmDataManager.checkHasDownloaded(bgmInfo);
            // contains and indexOf use BgmInfo.equals. With data [A, B, C] and C picked: index is
            // 2, so C moves to give [C, A, B], its cached view at 2 is dropped if present, and a
            // fresh view goes to the front. At index 0 nothing moves, but the row is still
            // selected below.
            if (mData.contains(bgmInfo)) {
                int index = mData.indexOf(bgmInfo);
                if (index > 0) {
                    mData.remove(index);
                    mData.add(0, bgmInfo);
                    if (mItemViews.size() > index) {
                        mItemViews.remove(index);
                    }
                    mItemViews.add(0, new BgmItemView(mContext, bgmInfo));
                    notifyDataSetChanged();
                }
            } else {
                // A track not yet in the list is added at the top with a new view.
                mData.add(0, bgmInfo);
                mItemViews.add(0, new BgmItemView(mContext, bgmInfo));
                notifyDataSetChanged();
            }
            // Scroll to the top, then select the first row exactly as a tap would.
            mListView.setSelection(0);
            onItemClick(0);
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cached views are returned even when convertView is offered, so each row keeps its
            // own BgmItemView.
            BgmItemView itemView = getBgmItemView(position);
            if (itemView == null) {
                itemView = new BgmItemView(mContext, mData.get(position));
                // Appending places the new view at index position only when position equals the
                // cache size, that is, when rows are first requested in order.
                mItemViews.add(itemView);
            }
            return itemView;
        }

        private BgmItemView getBgmItemView(int position) {
            // When position equals the size the check passes and get throws; the catch turns that,
            // and any other failure, into null so getView builds a new view.
            if (mItemViews != null && mItemViews.size() >= position) {
                try {
                    return mItemViews.get(position);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        public void onItemClick(int position) {
            if (mSelectedItemView != null) {
                // The previous selection goes back to the downloaded background before the new row
                // is asked to select.
                mSelectedItemView.setImgBgDrawable(BgmItemImgView.sDownloadBgDrawbleId);
            }
            // The row's view must already be cached at this position.
            final BgmItemView itemView = mItemViews.get(position);
            itemView.onItemClick(new BgmItemView.ItemCallback() {
                @Override
                public void onItemClick(BgmInfo bgmInfo) {
                    // The selection is recorded only when the item view reports success through
                    // this callback, not at tap time.
                    mSelectedItemView = itemView;
                    NgLog.i("BgmAdvisedView", "selected : " + bgmInfo.name);
                    mBgmSwitchListener.onBgmSwitch(bgmInfo);
                }

                @Override
                public void onItemChangeWhenDeleteBgm(String localDir) {
                    // count ends as the index of the first info whose localDir matches, or stays
                    // -1 if none does; equals is called on the argument, so it must not be null,
                    // while entries already cleared to null never match.
                    int count = -1;
                    for (BgmInfo bi : mData) {
                        if (localDir.equals(bi.localDir)) {
                            bi.localDir = null;
                            // back to the not-downloaded state
                            bi.state = 0;
                            count = mData.indexOf(bi);
                            break;
                        }
                    }
                    if (count >= 0) {
                        // Uses the cached view at the same index as the matching data entry.
                        mItemViews.get(count).setImgBgDrawable(BgmItemImgView.sUndownBgDrawbleId);
                    }
                }
            });
        }
    }

    public interface OnBgmSwitchListener {
        void onBgmSwitch(BgmInfo bgmInfo);
    }
}
