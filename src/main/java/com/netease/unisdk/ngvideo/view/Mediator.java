/*
 * Coordinates the SDK's record, filter-record, filter-capture, playback and local-video dialogs,
 * and is the callback each dialog reports back to. The open methods create dialogs or reuse ones
 * held in fields. The close and clear methods destroy them and null the fields, so later opens
 * start fresh. Upload and close events go on to the host callback, and when a GLSurfaceView has
 * been set they are posted to its GL thread. setCallback must be called before any upload or close
 * event, because the forwarding methods use mCallback without a null check.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.netease.unisdk.ngvideo.NgVideoCallback;
import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.helper.FileUtils;

public class Mediator implements NgVideoCallback {

    /**
     * A null argument to setGlView is ignored, so once a view is set it cannot be reset to null,
     * and forwarding keeps going through its GL thread.
     */
    private GLSurfaceView mGlView = null; // 上传回调通过 mGlView 做线程切换
    private NgVideoCallback mCallback;

    public void setGlView(GLSurfaceView glView) {
        if(glView == null){
            return;
        }
        mGlView = glView;
    }

    public void setCallback(NgVideoCallback callback) {
        mCallback = callback;
    }

    private RecordDialog mRecordDialog; // 录屏窗口
    private FilterRecordDialog mFilterRecordDialog;
    private FilterCaptureDialog mFilterCaptureDialog;
    /**
     * Separate from mPlayDialog: the gameplay player is replaced on every open, while the preview
     * player is only created when none exists.
     */
    private PlayDialog mGameplayDialog; // 游戏界面的录片播放窗口
    private PlayDialog mPlayDialog; // 录片预览窗口
    private LocalVideoDialog mLocalVideoDialog; // 本地视频列表窗口

    private Activity mActivity;

    public Mediator(Activity activity) {
        mActivity = activity;
    }

    /**
     * 处理录屏窗口的恢复事件
     */
    public void onResume() {
        if (mRecordDialog!=null) {
            mRecordDialog.onResume();
        }
    }

    /**
     * 暂停事件, 目前无需处理
     */
    public void onPause() {

    }

    /**
     * 打开录屏操作窗口
     *
     * @param flag true 分享到星球，false 保存本地
     */
    public void openRecordDialog(boolean flag) {
        // The filter dialog needs device support plus either sharing (flag true) or the global
        // filter switch. For example, flag false with videoFilterOn false gives the plain
        // RecordDialog even on a capable device.
        if (isFilterSupported()
                && (flag
                || NgVideoSettings.videoFilterOn)) {
            openFilterRecordDialog(flag);
        } else {
            // The plain record dialog is reused across opens and keeps its state; the filter
            // dialogs are rebuilt on every open, and the new one overwrites the field without
            // destroying the previous one.
            if (mRecordDialog == null) {
                mRecordDialog = new RecordDialog(mActivity, this);
            }
            mRecordDialog.setZoneFlag(flag);
            mRecordDialog.show();
        }
    }

    private void openFilterRecordDialog(boolean flag) {
        mFilterRecordDialog = new FilterRecordDialog(mActivity, this);
        mFilterRecordDialog.setZoneFlag(flag);
        mFilterRecordDialog.show();
    }

    /**
     * 打开截图操作窗口
     */
    public void openFilterCaptureDialog() {
        mFilterCaptureDialog = new FilterCaptureDialog(mActivity, this);
        mFilterCaptureDialog.show();
    }

    public void openFilterCaptureDialog(Activity activity, FilterCaptureDialog.OnCloseCallback onCloseCallback) {
        mFilterCaptureDialog = new FilterCaptureDialog(activity, this, onCloseCallback);
        mFilterCaptureDialog.show();
    }

    /**
     * 从游戏界面打开录片预览窗口
     *
     * @param path 本地录片文件的路径
     */
    public void openPlayDialogFromGame(String path) {
        // The previous gameplay player is destroyed first, so at most one of them is live at a
        // time.
        if (mGameplayDialog != null) {
            mGameplayDialog.destroy();
            mGameplayDialog = null;
        }
        mGameplayDialog = new PlayDialog(mActivity, this);
        mGameplayDialog.setVideoPath(path);
        mGameplayDialog.show();
    }

    /**
     * 从本地视频列表窗口打开录片预览窗口
     *
     * @param path 本地录片文件的路径
     */
    public void openPlayDialogFromLocalVideoDialog(String path) {
        // This dialog is not kept in a field, so clear() and onPlayDialogClosed never reach it.
        // Its preview and saved flags are set because the file already sits in the local list.
        PlayDialog dialog = new PlayDialog(mActivity, this);
        dialog.setVideoPath(path);
        dialog.setPreviewFlag(true);
        dialog.setSavedFlag(true);
        dialog.show();
    }

    /**
     * 从录屏操作窗口打开录片预览窗口
     *
     * @param path 本地录片文件的路径
     */
    public void openPlayDialogFromRecordDialog(final String path, final String bgmMusicPath) {
        // An empty output file tears down every dialog and reports the close to the host instead
        // of opening a preview.
        if (FileUtils.isEmptyFile(path)) {
            clear();
            onSdkViewClosed("permission denialed"); // 本地录屏文件为空, 视为用户拒绝了授权，直接退出 SDK 弹窗
            return;
        }

        // On this one device model the record dialog is destroyed before the preview opens. This
        // relies on mRecordDialog being set at that point.
        if ("M040".equals(Build.MODEL)) {
            mRecordDialog.destroy();
            mRecordDialog = null;
        }

        // If a preview is already open it is kept as is, and the new path and music are ignored.
        if (mPlayDialog == null) {
            mPlayDialog = new PlayDialog(mActivity, this);
            mPlayDialog.setVideoPath(path);
            mPlayDialog.setBgmMusicPath(bgmMusicPath);
            mPlayDialog.setPreviewFlag(true);
            mPlayDialog.show();
        }
    }

    /**
     * 打开本地视频列表窗口
     */
    public void openLocalVideoDialog(boolean isFromPlayDialog) {
        if (mLocalVideoDialog == null) {
            mLocalVideoDialog = new LocalVideoDialog(mActivity, this);
        }
        // One flag drives both the delete state and the origin marker, so opening from the player
        // always enables delete mode.
        mLocalVideoDialog.setDeleteState(isFromPlayDialog);
        mLocalVideoDialog.setFromPlayDialogFlag(isFromPlayDialog);
        mLocalVideoDialog.show();
    }

    public boolean existPlayDialog() {
        return mPlayDialog != null;
    }

    /**
     * 关闭录屏操作窗口
     */
    public void closeRecordDialog(String typeString) {
        if (mRecordDialog != null) {
            mRecordDialog.destroy();
            mRecordDialog = null;
        }
        if (mFilterRecordDialog != null) {
            mFilterRecordDialog.destroy();
            mFilterRecordDialog = null;
        }
        if (mFilterCaptureDialog != null) {
            mFilterCaptureDialog.destroy();
            mFilterCaptureDialog = null;
        }
        // The host is notified only after the record and capture dialogs are gone. The local-video
        // and play dialogs stay open.
        onSdkViewClosed(typeString);
    }

    /**
     * 关闭本地视频列表窗口
     */
    public void closeLocalVideoDialog(boolean isFromPlayDialog) {
        if (mLocalVideoDialog != null) {
            mLocalVideoDialog.destroy();
            mLocalVideoDialog = null;
        }
        // When the list was opened from the player, closing it restarts playback in the preview
        // dialog.
        if (isFromPlayDialog) {
            if (mPlayDialog != null) {
                mPlayDialog.reStartPlay();
            }
        }
    }

    /**
     * 清除所有界面
     */
    public void clear() {
        // Unlike closeRecordDialog, this neither notifies the host nor touches mGameplayDialog.
        if (mRecordDialog != null) {
            mRecordDialog.destroy();
            mRecordDialog = null;
        }
        if (mFilterRecordDialog != null) {
            mFilterRecordDialog.destroy();
            mFilterRecordDialog = null;
        }
        if (mLocalVideoDialog != null) {
            mLocalVideoDialog.destroy();
            mLocalVideoDialog = null;
        }
        if (mPlayDialog != null) {
            mPlayDialog.destroy();
            mPlayDialog = null;
        }
        if (mFilterCaptureDialog != null) {
            mFilterCaptureDialog.destroy();
            mFilterCaptureDialog = null;
        }
    }
    /**
     * 关闭录片预览窗口
     */
    public void onPlayDialogClosed(String typeString) {
        // The preview field is dropped only when the dialog reports itself destroyed, while the
        // gameplay field is always dropped.
        if (mPlayDialog!=null&&mPlayDialog.isDestroy()) {
            mPlayDialog = null;
        }
        mGameplayDialog = null;
        // Control goes back to the first surviving parent: the plain record dialog, then the
        // filter record dialog. With neither present, the SDK closes unless the local list is
        // still open.
        if (mRecordDialog != null) {
            mRecordDialog.resume();
        } else if (mFilterRecordDialog != null) {
            mFilterRecordDialog.onResume();
        } else {
            if (mLocalVideoDialog != null) {
                return; // 本地视频列表窗口仍存在, 无需操作
            } else {
                onSdkViewClosed(typeString);// 录屏界面、本地视频列表界面都未存在, 则直接退出 Ngvideo SDK
            }
        }
    }

    /**
     * 调用上传接口
     *
     * @param url 上传文件的路径
     */
    @Override
    public void startUpload(final String url) {
        // Every dialog is torn down before the file is handed over, so the host receives the
        // upload with no SDK window on screen.
        clear();
        if (mGlView == null) { // 尚未设置 GLSurfaceView
            mCallback.startUpload(url);
        } else {
            // queueEvent runs the runnable on the GL render thread. The url is final so the
            // anonymous runnable can capture it.
            mGlView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCallback.startUpload(url);
                }
            });
        }
    }

    /**
     * 调用分享到星球接口
     *
     * @param url 上传文件的路径
     */
    @Override
    public void startUploadZone(final String url) {
        clear();
        if (mGlView == null) { // 尚未设置 GLSurfaceView
            mCallback.startUploadZone(url);
        } else {
            mGlView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCallback.startUploadZone(url);
                }
            });
        }
    }

    /**
     * 关闭 Ngvideo SDK 视频编辑窗口的回调通知
     */
    @Override
    public void onSdkViewClosed(final String type) {
        // Filter state is reset on every close, before the host is told, whichever thread delivers
        // the notice.
        FilterManager.clear();
        if (mGlView == null) { // 尚未设置 GLSurfaceView
            mCallback.onSdkViewClosed(type);
        } else {
            mGlView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSdkViewClosed(type);
                }
            });
        }
    }

    private boolean notSupportList() {
        // Filters are refused for device models matched exactly against this list.
        return "HUAWEI P6-T00".equals(Build.MODEL)
                || "MI 3".equals(Build.MODEL)
                || "PRO 5".equals(Build.MODEL)
                || "Coolpad 8720L".equals(Build.MODEL)
                || "m3 note".equals(Build.MODEL)
                || ("HONOR H30-L01").equals(Build.MODEL);
    }

    private boolean hasGLES20() {
        ActivityManager am =
                (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so OpenGL ES 2.0 reads
        // 0x20000, which is 131072. A device at 3.0 (0x30000) also passes.
        return info.reqGlEsVersion >= 131072;
    }

    private boolean isFilterSupported() {
        // The GL version is checked first, then the settings switch, then the model list. Any one
        // of them failing turns off the filter dialogs in openRecordDialog.
        if (!hasGLES20()) {
            return false;
        }
        if (NgVideoSettings.filterOff) {
            return false;
        }
        return !notSupportList();
    }

}
