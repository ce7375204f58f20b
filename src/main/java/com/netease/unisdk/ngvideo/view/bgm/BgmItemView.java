/*
 * Shows one background-music entry as a thumbnail above its name and turns a tap into either a
 * download or a selection. A tap on an entry whose state is 0 starts a download through
 * BgmDataManager, and the download listener then drives the progress overlay, the label and the
 * state field. A tap on an entry in state 2 marks its thumbnail selected and reports the entry at
 * once. The state lives in the shared BgmInfo, so any other holder of that object sees the same
 * value.
 */
package com.netease.unisdk.ngvideo.view.bgm;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.helper.ResIdReader;

public class BgmItemView extends LinearLayout {
    private BgmInfo mBgmInfo;
    private BgmItemImgView mImgView;
    private TextView mNameView;

    /**
     * Callbacks the owner passes to onItemClick; they fire from the download listener, or directly
     * when a downloaded entry is tapped.
     */
    public interface ItemCallback {

        /**
         * 当Bgm下载完成或点击已下载的Bgm时，调用此接口
         * 
         * @param bgmInfo
         */
        void onItemClick(BgmInfo bgmInfo);

        /**
         * 下载时删除最早的Bgm文件时，调用此接口
         * 
         * @param bgmId
         */
        void onItemChangeWhenDeleteBgm(String bgmId);
    }

    public BgmItemView(Context context, BgmInfo bgmInfo) {
        super(context);
        mBgmInfo = bgmInfo;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mImgView = new BgmItemImgView(getContext(), mBgmInfo);
        addView(mImgView);

        mNameView = new TextView(getContext());
        mNameView.setText(mBgmInfo.name);
        mNameView.setGravity(Gravity.CENTER);
        addView(mNameView);
    }

    /**
     * A tap while the state is 1 matches neither branch, so repeated taps during a download never
     * start a second one.
     */
    public void onItemClick(final ItemCallback callback) {
        
        // state: 0 = not downloaded, 1 = downloading, 2 = downloaded
        if (mBgmInfo.state == 0) {
            BgmDataManager.download(getContext(), mBgmInfo, new BgmDataManager.BgmDownloadListener() {
                @Override
                public void onStart() {
                    mImgView.showProgressView();
                    // The state becomes 1 only once the manager reports the start, not at the
                    // moment of the tap.
                    mBgmInfo.state = 1;
                    // The name is replaced by the downloading text until onComplete or onError puts it back.
                    mNameView.setText(ResIdReader.getStringId(getContext(), "uni_video_bgm_downloading"));
                }

                @Override
                public void onProgress(int progress) {
                    mImgView.updateProgressView(progress);
                }

                @Override
                public void onComplete() {
                    mImgView.hideProgressView();
                    mNameView.setText(mBgmInfo.name);
                    // The state is set to 2 before the callback runs, so from then on a tap on
                    // this entry takes the already-downloaded branch.
                    mBgmInfo.state = 2;
                    setImgBgDrawable(BgmItemImgView.sSelectedBgDrawbleId);

                    callback.onItemClick(mBgmInfo);
                }

                @Override
                public void onError() {
                    mImgView.hideProgressView();
                    mNameView.setText(mBgmInfo.name);
                    // On failure the state goes back to 0, so the next tap retries the download.
                    mBgmInfo.state = 0;
                    Toast.makeText(getContext(),
                            ResIdReader.getStringId(getContext(), "uni_video_bgm_download_error"),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDeleteEarliestBgm(String bgmName) {
                    // The name of the removed file is forwarded so the owner can refresh the row
                    // that showed it.
                    callback.onItemChangeWhenDeleteBgm(bgmName);
                }
            });
        } else if (mBgmInfo.state == 2) {
            setImgBgDrawable(BgmItemImgView.sSelectedBgDrawbleId);
            
            callback.onItemClick(mBgmInfo);
        }

    }

    public void setImgBgDrawable(int resid) {
        mImgView.setBgDrawable(resid);
    }
}
