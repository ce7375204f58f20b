/*
 * Shows the user's locally recorded videos in a grid dialog and lets them pick videos to delete or
 * upload. loadVideoData builds a VideoAdapter on a background task and then attaches it on the UI
 * thread. The dialog and the adapter share the delete and upload buttons and the counter view, and
 * the adapter enables or disables those buttons itself as items are checked. The adapter's
 * selected list drives the delete action, and its first entry drives the upload action. Navigation
 * and uploads go through the Mediator. onDialogDismiss releases the adapter's data.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.VideoDataManager;
import com.netease.unisdk.ngvideo.data.info.VideoInfo;
import com.netease.unisdk.ngvideo.helper.BitmapHelper;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频
 */

public class LocalVideoDialog extends BaseDialog implements View.OnClickListener {
    //视频grid
    private GridView mGridView;
    //提示视图
    private TextView mTipView;
    //关闭按钮
    private ImageView mCloseBtn;
    //操作按钮，编辑模式，选择模式
    private TextView mActionBtn;
    //视频上传按钮
    private TextView mUploadBtn;
    //删除按钮
    private TextView mDelBtn;
    //显示即将删除的视频数量区域
    private TextView mVideoCountsTv;

    //视频的网格适配器
    private VideoAdapter mAdapter;
    //是否处于选择模式标记
    private boolean mDeleteState;
    //是否从播放界面打开的标记
    private boolean mFromPlayDialogFlag;

    /**
     * mDeleteState and mFromPlayDialogFlag start false; set them through the setters before the
     * content view is built so initContentView can read mDeleteState.
     */
    public LocalVideoDialog(Activity activity, Mediator mediator) {
        super(activity, mediator);
    }

    /**
     * 设置是否处于选择模式
     */
    public void setDeleteState(boolean deleteState) {
        // Only affects the initial layout and the adapter if called before initContentView and
        // loadVideoData run; afterwards the action button toggles the field itself.
        mDeleteState = deleteState;
    }

    /**
     * 设置是否从播放界面打开的标志
     */
    public void setFromPlayDialogFlag(boolean playDialogFlag) {
        // Passed back to the mediator when the close button is pressed, so it can tell which
        // screen to return to.
        mFromPlayDialogFlag = playDialogFlag;
    }

    /**
     * Views are looked up by resource name through ResIdReader rather than generated R ids, so the
     * layout must define every named id or the matching field will be null.
     */
    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(mActivity).inflate(ResIdReader.getLayoutId(mActivity, "uni_video_local_dialog"), null);
        mGridView = (GridView) contentView.findViewById(ResIdReader.getId(mActivity, "video_grid"));
        mTipView = (TextView) contentView.findViewById(ResIdReader.getId(mActivity, "tip_tv"));
        mCloseBtn = (ImageView) contentView.findViewById(ResIdReader.getId(mActivity, "close_btn"));
        mCloseBtn.setOnClickListener(this);
        mActionBtn = (TextView) contentView.findViewById(ResIdReader.getId(mActivity, "action_btn"));
        mActionBtn.setOnClickListener(this);
        mUploadBtn = (TextView) contentView.findViewById(ResIdReader.getId(mActivity, "upload_btn"));
        mUploadBtn.setOnClickListener(this);
        mDelBtn = (TextView) contentView.findViewById(ResIdReader.getId(mActivity, "del_btn"));
        mDelBtn.setOnClickListener(this);
        mVideoCountsTv = (TextView) contentView.findViewById(ResIdReader.getId(mActivity, "video_counts_tv"));

        // Opening straight into selection mode shows the delete and upload buttons and labels the
        // action button as cancel; the adapter gets the same flag in loadVideoData.
        if(mDeleteState) {
            mDelBtn.setVisibility(View.VISIBLE);
            mUploadBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText(ResIdReader.getStringId(mActivity, "uni_video_cancel"));
        }

        // Loading starts only after every view field is assigned, because the background task
        // hands mDelBtn, mUploadBtn and mVideoCountsTv to the adapter.
        loadVideoData();
        return contentView;
    }

    @Override
    protected int getDialogWidth() {
        // Example: a 1920 pixel wide screen gives a 1344 pixel dialog, and loadVideoData then uses
        // 1344 / 5 = 268 as the grid cell size.
        return (int) (mScreenWidth * 0.7);
    }

    @Override
    protected int getDialogHeight() {
        return (int) (mScreenHeight * 0.85);
    }

    /**
     * 显示无数据的UI
     */
    private void showNoDataView() {
        mTipView.setText(ResIdReader.getStringId(mActivity, "uni_video_no_video"));
        mGridView.setVisibility(View.GONE);
        // The bottom bar is made INVISIBLE rather than GONE, so it still keeps its space in the
        // layout.
        View toolView = mContentView.findViewById(ResIdReader.getId(mActivity, "bottom_action_bar"));
        toolView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示即将删除或者分享的视频数量
     */
    private void showVideoCounts() {
        // count1 is the number of selected items and count2 the total. For example, 2 picked out
        // of 7 videos displays "2/7".
        int count1 = mAdapter.getDeleteVideoCount();
        int count2 = mAdapter.getCount();

        final String text = count1 + "/" + count2;
        mVideoCountsTv.setVisibility(View.VISIBLE);
        mVideoCountsTv.setText(text);
    }

    /**
     * 加载视频数据
     */
    private void loadVideoData() {
        mTipView.setText(ResIdReader.getStringId(mActivity, "uni_video_load_local"));
        // VideoDataManager.loadData runs inside the adapter constructor, which is why the adapter
        // is built on a worker thread and only attached to the grid on the UI thread.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // One fifth of the dialog width is passed as the cell size, and getView uses it to
                // size the logo overlay.
                mAdapter = new VideoAdapter(mActivity, mMediator, mDelBtn, mUploadBtn, mVideoCountsTv, getDialogWidth() / 5);
                mAdapter.setShowCheckBox(mDeleteState);
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mAdapter is null here if onDialogDismiss ran after the worker assigned
                        // it, so the views of a closed dialog are not touched.
                        if(mAdapter == null) {
                            return;
                        }
                        // An empty list swaps the loading tip for the no-video message. Otherwise
                        // the tip is hidden and the grid shown, with the counter shown only in
                        // selection mode.
                        if(mAdapter.getCount() == 0) {
                            showNoDataView();
                        } else {
                            mTipView.setVisibility(View.GONE);
                            mGridView.setVisibility(View.VISIBLE);
                            mGridView.setAdapter(mAdapter);
                            if (mDeleteState) {
                                showVideoCounts();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == mCloseBtn) {
            mMediator.closeLocalVideoDialog(mFromPlayDialogFlag);
        } else if(v == mActionBtn) {
            // The grid is GONE once showNoDataView has run, so there is nothing to select and the
            // toggle does nothing.
            if(mGridView.getVisibility() == View.GONE) {
                return;
            }

            // Leaving selection mode: setShowCheckBox(false) also unchecks every item and empties
            // the selected list, so the next time the mode opens nothing is preselected.
            if(mAdapter.isShowCheckBox()) {
                mDeleteState = false;
                mAdapter.setShowCheckBox(false);
                mAdapter.notifyDataSetChanged();
                mActionBtn.setText(ResIdReader.getStringId(mActivity, "uni_video_choose"));
                mDelBtn.setVisibility(View.GONE);
                mUploadBtn.setVisibility(View.GONE);
                mVideoCountsTv.setVisibility(View.GONE);
            } else {
                // Entering selection mode: nothing is selected yet, so both buttons get the
                // disabled background and stop taking clicks until the adapter's checkbox handler
                // enables them.
                mDeleteState = true;
                mAdapter.setShowCheckBox(true);
                mAdapter.notifyDataSetChanged();
                mActionBtn.setText(ResIdReader.getStringId(mActivity, "uni_video_cancel"));
                mDelBtn.setBackgroundResource(ResIdReader.getDrawableId(mActivity, "uni_video_m_b_d"));
                mDelBtn.setClickable(false);
                mUploadBtn.setBackgroundResource(ResIdReader.getDrawableId(mActivity, "uni_video_m_b_d"));
                mUploadBtn.setClickable(false);
                mDelBtn.setVisibility(View.VISIBLE);
                mUploadBtn.setVisibility(View.VISIBLE);
                showVideoCounts();
            }
        } else if(v == mDelBtn) {
            // The delete button only becomes clickable after a selection, but the count is checked
            // again so an empty selection never opens the confirm dialog.
            final int count = mAdapter.getDeleteVideoCount();
            if(count == 0) {
                return;
            }
            String tipText = mActivity.getResources().getString(ResIdReader.getStringId(mActivity, "uni_video_delete_tips_1"));
            // The localized template takes the count as its format argument, so the prompt states
            // how many videos will be removed.
            tipText = String.format(tipText, count);
            ConfirmDialog.show(mActivity, tipText, new ConfirmDialog.OnClickListener() {
                @Override
                public void onConfirm() {
                    //删除视频
                    final List<VideoInfo> infos = mAdapter.getDeleteVideoInfos();
                    if(infos != null && infos.size() > 0) {
                        for (VideoInfo videoInfo : infos) {
                            // Each video is deleted together with its cover image, which sits
                            // beside it as the video path plus ".jpg", the same name the upload
                            // branch checks for.
                            FileUtils.deleteFile(videoInfo.path);
                            FileUtils.deleteFile(videoInfo.path + ".jpg");
                        }

                        Toast.makeText(mActivity, ResIdReader.getStringId(mActivity, "uni_video_delete_success"), Toast.LENGTH_LONG).show();
                        // deleteItems drops the files' entries from the adapter and resets both
                        // buttons. It returns true when no videos remain.
                        boolean isAllDeleted = mAdapter.deleteItems();
                        if(isAllDeleted) {
                            // loadVideoData hid the tip view with GONE, and showNoDataView only
                            // changes its text, so it must be made visible again here.
                            mTipView.setVisibility(View.VISIBLE);
                            showNoDataView();
                        } else {
                            showVideoCounts();
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        } else if(v == mUploadBtn) {
            //上传视频
            VideoInfo videoInfo = mAdapter.getUploadVideoInfo();
            if(videoInfo == null || TextUtils.isEmpty(videoInfo.path)){
                return;
            }
            // A path containing the zone suffix is routed to startUploadZone, and any other path
            // to startUpload.
            final boolean zoneFlag = videoInfo.path.contains(NgVideoSettings.zoneVideoFileNameSuffix);
            final String coverPath = videoInfo.path + ".jpg";
            // An upload needs a cover image. If the ".jpg" is missing, a thumbnail is extracted on
            // a worker thread first, and the mediator is called back on the UI thread.
            if (FileUtils.exists(coverPath)) {
                if (zoneFlag) {
                    mMediator.startUploadZone(videoInfo.path);
                } else {
                    mMediator.startUpload(videoInfo.path);
                }
            } else {
                TaskExecutor.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        BitmapHelper.createVideoThumbnail(videoInfo.path, coverPath);
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (zoneFlag) {
                                    mMediator.startUploadZone(videoInfo.path);
                                } else {
                                    mMediator.startUpload(videoInfo.path);
                                }
                            }
                        });
                    }
                });
            }
        }
    }
    @Override
    protected void onDialogDismiss() {
        // Releases each VideoInfo and both lists, then drops the adapter, which also tells a
        // pending UI callback in loadVideoData to skip its work.
        if(mAdapter != null) {
            mAdapter.clear();
            mAdapter = null;
        }
    }

    /**
     * 视频数据适配器
     */
    public static class VideoAdapter extends BaseAdapter {

        /**
         * mDeleteList holds the checked items in the order they were ticked; it serves both the
         * delete and the upload action. Each item's own selected flag mirrors membership in this
         * list.
         */
        private Activity mContext;
        private boolean mShowCheckBox;
        private List<VideoInfo> mDatas;
        private List<VideoInfo> mDeleteList;
        private Mediator mMediator;
        private TextView mDelBtn;
        private TextView mUploadBtn;
        private TextView mVideoCountsTv;
        private int mGridSize;

        public VideoAdapter(Activity context, Mediator m, TextView delBtn, TextView uploadBtn, TextView videoCountsTv, int gridSize) {
            mContext = context;
            mGridSize = gridSize;
            //加载视频数据
            mDatas = VideoDataManager.loadData(mContext, mGridSize);
            mMediator = m;
            mDelBtn = delBtn;
            mUploadBtn = uploadBtn;
            mVideoCountsTv = videoCountsTv;
            mDeleteList = new ArrayList<VideoInfo>();
        }

        /**
         * 删除待删除的选中项
         * @return if true means all items are deleted, otherwise return false
         */
        public boolean deleteItems() {
            //删掉源数据
            mDatas.removeAll(mDeleteList);
            mDeleteList.clear();

            // After a delete nothing is selected, so both buttons return to the disabled
            // background and stop taking clicks.
            mDelBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_d"));
            mDelBtn.setClickable(false);

            mUploadBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_d"));
            mUploadBtn.setClickable(false);
            // When the list is empty the grid is not refreshed, because the caller switches to the
            // no-data view instead.
            if (mDatas.size() == 0) {
                return true;
            }
            notifyDataSetChanged();
            return false;
        }

        /**
         * 是否显示选择框
         */
        public void setShowCheckBox(boolean show) {
            mShowCheckBox = show;
            // Hiding the checkboxes clears the selection: every flagged item is unflagged and the
            // list emptied, so stale selections cannot reach delete or upload.
            if (!mShowCheckBox) {
                if(mDeleteList != null && mDeleteList.size() > 0) {
                    for (VideoInfo videoInfo : mDeleteList) {
                        videoInfo.selected = false;
                    }
                    mDeleteList.clear();
                }
            }
        }

        /**
         * 是否显示了选择框
         */
        public boolean isShowCheckBox() {
            return mShowCheckBox;
        }

        /**
         * 返回待上传的视频数据
         */
        public VideoInfo getUploadVideoInfo() {
            return mDeleteList.size() > 0 ? mDeleteList.get(0) : null;
        }

        /**
         * 返回待删除的视频数据
         */
        public List<VideoInfo> getDeleteVideoInfos() {
            return mDeleteList;
        }

        /**
         * 返回待删除的视频数量
         */
        public int getDeleteVideoCount() {
            // A null list, which only happens after clear, counts as zero selected.
            return mDeleteList == null ? 0 : mDeleteList.size();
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
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every field below is reset for the current position,
            // including clearing the image when there is no bitmap.
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ResIdReader.getLayoutId(mContext, "uni_video_local_item"), null);
            }

            ImageView img = (ImageView) convertView.findViewById(ResIdReader.getId(mContext, "img"));
            final VideoInfo videoInfo = mDatas.get(position);
            if(videoInfo.bitmap != null){
                img.setImageBitmap(videoInfo.bitmap);
            } else {
                img.setImageDrawable(null);
            }
            final ImageView checkBox = (ImageView) convertView.findViewById(ResIdReader.getId(mContext, "check_box"));
            if(mShowCheckBox) {
                checkBox.setVisibility(View.VISIBLE);
                // The check mark comes from the item's own selected flag, so a recycled cell shows
                // the right state for whichever video it now holds.
                if(videoInfo.selected) {
                    checkBox.setImageDrawable(mContext.getResources().getDrawable(ResIdReader.getDrawableId(mContext, "uni_video_m_b_g")));
                } else {
                    checkBox.setImageDrawable(null);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // The listener is bound again on every call so it toggles the VideoInfo at this
            // position and not the one the recycled view last showed.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoInfo.selected = !videoInfo.selected;
                    if(videoInfo.selected) {
                        checkBox.setImageDrawable(mContext.getResources().getDrawable(ResIdReader.getDrawableId(mContext, "uni_video_m_b_g")));
                        mDeleteList.add(videoInfo);
                    } else {
                        checkBox.setImageDrawable(null);
                        mDeleteList.remove(videoInfo);
                    }
                    // Button rules: no selection disables both; one selection enables both; two or
                    // more enable delete only, since upload handles a single video.
                    if(mDeleteList.size() == 0) {
                        mDelBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_d"));
                        mDelBtn.setClickable(false);
                        mUploadBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_d"));
                        mUploadBtn.setClickable(false);
                    }else if(mDeleteList.size() == 1) {
                        mDelBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_selector"));
                        mDelBtn.setClickable(true);
                        mUploadBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_selector"));
                        mUploadBtn.setClickable(true);
                    } else {
                        mDelBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_selector"));
                        mDelBtn.setClickable(true);
                        mUploadBtn.setBackgroundResource(ResIdReader.getDrawableId(mContext, "uni_video_m_b_d"));
                        mUploadBtn.setClickable(false);
                    }

                    // The counter is updated directly here rather than through the dialog, in the
                    // same "selected/total" form as showVideoCounts.
                    String text = getDeleteVideoCount() + "/" + getCount();
                    mVideoCountsTv.setText(text);
                }
            });

            final ImageView logo = (ImageView) convertView.findViewById(ResIdReader.getId(mContext, "kjx_logo"));
            // Zone videos and files with the mux suffix get a logo sized to half the cell, for
            // example 134 by 134 pixels when the cell is 268.
            if(StorageHelper.isZoneVideoFile(videoInfo.path) || videoInfo.path.contains(NgVideoSettings.muxFileNameSuffix)) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mGridSize / 2, mGridSize / 2);
                logo.setLayoutParams(layoutParams);
                logo.setVisibility(View.VISIBLE);
            } else {
                logo.setVisibility(View.GONE);
            }

            View playLayout = convertView.findViewById(ResIdReader.getId(mContext, "play"));
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode tapping a cell does not open the player, so only the
                    // checkbox reacts.
                    if(!mShowCheckBox) {
                        mMediator.openPlayDialogFromLocalVideoDialog(videoInfo.path);
                    }
                }
            });

            return convertView;
        }

        /**
         * Private, but the enclosing dialog calls it on dismiss; VideoInfo.clear is called on each
         * item before the lists are dropped.
         */
        private void clear() {
            if(mDeleteList != null) {
                mDeleteList.clear();
                mDeleteList = null;
            }
            if(mDatas != null) {
                for (VideoInfo videoInfo : mDatas) {
                    videoInfo.clear();
                }
                mDatas.clear();
                mDatas = null;
            }
        }
    }
}
