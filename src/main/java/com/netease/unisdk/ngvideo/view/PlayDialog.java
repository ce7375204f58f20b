/*
 * Plays one recorded video full screen on a SurfaceView, optionally timed by background music with
 * lyrics, and lets the user save, upload or close it. The setters must run before the content view
 * is built, because initContentView reads the preview and saved flags to choose a layout. Creating
 * the surface calls prePlay. For a zone video with no music set, prePlay finds the music on a
 * worker thread and then calls startPlay on the UI thread; otherwise it calls startPlay directly.
 * startPlay builds a new MediaPlayer whose listeners loop playback. mPlayingFlag is shared between
 * the UI thread and the progress thread, and mZoneFlag chooses whether the music or the video
 * drives each loop.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.data.VideoDataManager;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;
import com.netease.unisdk.ngvideo.helper.BitmapHelper;
import com.netease.unisdk.ngvideo.helper.FFmpegHelper;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;
import com.netease.unisdk.ngvideo.view.lrc.LrcTextView;
import com.netease.unisdk.ngvideo.view.widget.IndicatorProgressBar;

import java.io.FileInputStream;

/**
 * Registers itself as the click listener for every button, and onClick tells the buttons apart by
 * comparing the view with the stored fields.
 */
public class PlayDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "PlayDialog";

    /**
     * Assigned only in the non-preview layout; in preview mode it stays null, so onClick never
     * matches it.
     */
    private ImageView mBottomPlayBtn;

    private MediaPlayer mVideoPlayer;
    /**
     * Read by the progress thread's loop, so setting it false ends that thread; stopPlay also
     * checks it to decide whether to call stop before reset.
     */
    private boolean mPlayingFlag;
    /**
     * Chooses the layout in initContentView and whether close asks for confirmation.
     */
    private boolean mPreviewFlag;
    /**
     * When true, the save button is hidden, saveVideo does nothing, and close skips the delete
     * prompt.
     */
    private boolean mSavedFlag;

    /**
     * Never cleared in this class, so the surface is resized only for the first size report, even
     * when startPlay later builds a new player.
     */
    private boolean mVideoSizeChangedFlag;

    private ImageView mCloseBtn;
    /**
     * Save and upload buttons are assigned only in the preview layout.
     */
    private ImageView mSaveBtn;
    private ImageView mUploadBtn;

    private IndicatorProgressBar mProgressBar;

    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Replaced later by the saved path or by ProcessDialog's result path, so later steps act on
     * the latest file.
     */
    private String mVideoPath;
    private String mThumbnailPath;

    /**
     * Set together with mZoneFlag, either by setBgmMusicPath or by the lookup in prePlay.
     */
    private String mMusicPath;
    /**
     * True means BgmPlayer sets the progress maximum and restarts the loop; false means the video
     * loops on its own audio.
     */
    private boolean mZoneFlag;

    private LrcTextView mLrcTextView;

    public PlayDialog(Activity activity, Mediator mediator) {
        super(activity, mediator);
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public void setBgmMusicPath(String bgmMusicPath) {
        // An empty path is ignored and leaves mZoneFlag false, so the video plays with its own
        // sound.
        if (TextUtils.isEmpty(bgmMusicPath)) {
            return;
        }
        mMusicPath = bgmMusicPath;
        mZoneFlag = true;
    }

    public void setPreviewFlag(boolean previewFlag) {
        mPreviewFlag = previewFlag;
    }

    public void setSavedFlag(boolean savedFlag) {
        mSavedFlag = savedFlag;
    }

    @Override
    protected View initContentView() {
        View root = LayoutInflater.from(mActivity).inflate(ResIdReader.getLayoutId(mActivity, "uni_video_play_dialog"), null);

        // The preview layout hides the bottom bar and uses the top action bar with close, save and
        // upload plus the top progress bar; the last init argument differs between the two bars.
        if (mPreviewFlag) {
            View bottomActionBar = root.findViewById(ResIdReader.getId(mActivity, "bottom_action_bar"));
            bottomActionBar.setVisibility(View.GONE);

            mCloseBtn = root.findViewById(ResIdReader.getId(mActivity, "close_btn"));
            mCloseBtn.setOnClickListener(this);

            mSaveBtn = root.findViewById(ResIdReader.getId(mActivity, "save_btn"));
            mSaveBtn.setOnClickListener(this);
            if (mSavedFlag) {
                mSaveBtn.setVisibility(View.GONE);
            }

            mUploadBtn = root.findViewById(ResIdReader.getId(mActivity, "upload_btn"));
            mUploadBtn.setOnClickListener(this);

            mProgressBar = root.findViewById(ResIdReader.getId(mActivity, "top_progress_bar"));
            mProgressBar.init(ResIdReader.getDrawableId(mActivity, "uni_video_progress_bg"),
                    ResIdReader.getDrawableId(mActivity, "uni_video_progress"),
                    ResIdReader.getDrawableId(mActivity, "uni_video_progress_indicator"),
                    mActivity.getResources().getDimensionPixelSize(ResIdReader.getDimenId(mActivity, "uni_video_indicator_margin_offsets")),
                    false);
        } else {
            // The playback layout hides the right bar and has only close and play/pause, so
            // mSaveBtn and mUploadBtn stay null here.
            View rightActionBar = root.findViewById(ResIdReader.getId(mActivity, "right_action_bar"));
            rightActionBar.setVisibility(View.GONE);

            mCloseBtn = root.findViewById(ResIdReader.getId(mActivity, "play_close_btn"));
            mCloseBtn.setVisibility(View.VISIBLE);
            mCloseBtn.setOnClickListener(this);

            mProgressBar = root.findViewById(ResIdReader.getId(mActivity, "bottom_progress_bar"));
            mProgressBar.init(ResIdReader.getDrawableId(mActivity, "uni_video_play_progress_bg"),
                    ResIdReader.getDrawableId(mActivity, "uni_video_play_progress"),
                    ResIdReader.getDrawableId(mActivity, "uni_video_play_indicator"),
                    mActivity.getResources().getDimensionPixelSize(ResIdReader.getDimenId(mActivity, "uni_video_indicator_margin_offsets_for_play")),
                    true);

            mBottomPlayBtn = root.findViewById(ResIdReader.getId(mActivity, "bottom_play_btn"));
            mBottomPlayBtn.setOnClickListener(this);
        }

        mSurface = root.findViewById(ResIdReader.getId(mActivity, "surface"));
        mSurfaceHolder = mSurface.getHolder();
        // Playback is driven by the surface lifecycle through mSurfaceCallback rather than being
        // started here.
        mSurfaceHolder.addCallback(mSurfaceCallback);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mLrcTextView = root.findViewById(ResIdReader.getId(mActivity, "lrc_view"));
        mLrcTextView.setTextColor(Color.parseColor("#ffffff"));
        mLrcTextView.setTextSize(18f);

        return root;
    }

    @Override
    protected int getDialogWidth() {
        // Both dimensions come from the screen size, so the dialog covers the whole screen.
        return mScreenWidth;
    }

    @Override
    protected int getDialogHeight() {
        return mScreenHeight;
    }

    /**
     * Playback is tied to the surface: creating it starts playback from the beginning, and
     * destroying it resets the bar and releases the player.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            NgLog.i(TAG, "surfaceCreated,width = %d,height = %d", mSurface.getWidth(), mSurface.getHeight());
            prePlay();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            NgLog.i(TAG, "surfaceDestroyed");
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
            }
            // The player must be released here because the surface it draws on is gone.
            stopPlay();
        }
    };

    private void prePlay() {
        // Without a video path nothing plays and the dialog stays open.
        if (TextUtils.isEmpty(mVideoPath)) {
            return;
        }

        NgLog.i(TAG, "mVideoPath = %s", mVideoPath);
        NgLog.i(TAG, "mMusicPath = %s", mMusicPath);

        // mZoneFlag is set before the task starts, so a later surfaceCreated skips the lookup and
        // goes straight to startPlay.
        if (StorageHelper.isZoneVideoFile(mVideoPath) && !mZoneFlag) {
            mZoneFlag = true;

            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    String id = BgmDataManager.getBgmIdByPath(mVideoPath);
                    NgLog.i(TAG, "id = " + id);
                    String bgmInfoFilePath = BgmDataManager.findBgmById(mActivity, id);
                    // No music info for this id: the dialog closes on the UI thread with the
                    // reason "not find bgm".
                    if (TextUtils.isEmpty(bgmInfoFilePath)) {
                        TaskExecutor.runTaskOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                PlayDialog.this.destroy();
                                mMediator.onPlayDialogClosed("not find bgm");
                            }
                        });
                        return;
                    }

                    // The music path and lyrics are resolved off the UI thread, and startPlay is
                    // posted back because it touches views.
                    mMusicPath = BgmPlayer.getMusicFilePath(bgmInfoFilePath);
                    LrcManager.parseLrc(bgmInfoFilePath);

                    TaskExecutor.runTaskOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            startPlay();
                        }
                    });
                }
            });
        } else {
            startPlay();
        }
    }

    /**
     * Any existing player is stopped and released first, so the dialog owns at most one
     * MediaPlayer; any setup exception closes the dialog with an empty reason.
     */
    private void startPlay() {
        try {
            if (mVideoPlayer != null) {
                stopPlay();
            }
            mVideoPlayer = new MediaPlayer();
            mVideoPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // Only the first size report resizes the surface.
                    if (mVideoSizeChangedFlag) {
                        return;
                    }

                    mVideoSizeChangedFlag = true;

                    NgLog.i(TAG, "Video width = %d,height = %d", width, height);

                    ViewGroup.LayoutParams params = mSurface.getLayoutParams();
                    int sw = mSurface.getWidth();
                    int sh = mSurface.getHeight();
                    NgLog.i(TAG, "Surface width = %d,height = %d", sw, sh);

                    // Fit the video into the surface while keeping its aspect ratio
                    int expectWidth = (int) ((float) sh * 1.0f / height * width);
                    NgLog.i(TAG, "fitWidth = " + expectWidth);
                    if (expectWidth <= sw) {
                        params.width = expectWidth;
                    } else {
                        int expectHeight = (int) ((float) height * ((float) sw * 1.0f / width));
                        NgLog.i(TAG, "fitHeight = " + expectHeight);
                        // If neither fitted size fits, the layout params are set back unchanged.
                        if (expectHeight <= sh) {
                            params.height = expectHeight;
                        }
                    }

                    mSurface.setLayoutParams(params);
                }
            });
            mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    NgLog.i(TAG, "onPrepared");
                    // In zone mode the video waits for BgmPlayer's onStart so that both begin
                    // together.
                    if (mZoneFlag) {
                        BgmPlayer.play(mMusicPath, new BgmPlayer.BgmListener() {

                            @Override
                            public void onStart() {
                                playVideo();
                                mLrcTextView.show();
                            }

                            @Override
                            public void onCompletion() {
                                NgLog.i(TAG, "BgmPlayer onCompletion");
                                mLrcTextView.hide();
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ignored) {

                                }
                                startPlay();
                            }
                        });
                    } else {
                        playVideo();
                    }
                }
            });
            mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    NgLog.i(TAG, "onCompletion");
                    mPlayingFlag = false;
                    // In zone mode a finished video does nothing further; the music completion
                    // restarts both.
                    if (!mZoneFlag) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {

                        }
                        // Without music the same prepared player is restarted from its end, with
                        // no new prepare.
                        rePlayVideo();
                    }
                }
            });
            mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    NgLog.e(TAG, "onError");
                    mPlayingFlag = false;
                    // An error releases the player and sets mVideoPlayer to null, so the bar stops
                    // and pause and restart calls do nothing.
                    stopPlay();
                    return false;
                }
            });
            mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The descriptor is handed to the player and the stream is then closed in finally,
            // right after setup.
            FileInputStream fis = new FileInputStream(mVideoPath);
            try {
                mVideoPlayer.setDataSource(fis.getFD());
                mVideoPlayer.setDisplay(mSurfaceHolder);
                // prepareAsync returns at once, and playback begins in onPrepared.
                mVideoPlayer.prepareAsync();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            NgLog.e(TAG, "VideoPlayer error : " + e.getMessage());
            destroy();
            mMediator.onPlayDialogClosed("");
        }
    }

    /**
     * The progress maximum comes from whichever source drives the loop: the music duration in zone
     * mode, otherwise the video duration.
     */
    private void playVideo() {
        mVideoPlayer.start();
        mPlayingFlag = true;
        if (mZoneFlag) {
            mProgressBar.setMax(BgmPlayer.getDuration());
        } else {
            mProgressBar.setMax(mVideoPlayer.getDuration());
        }
        mProgressBar.setProgress(0);
        updateProgressBar();
    }

    /**
     * Keeps the maximum set by the earlier playVideo and only moves the bar back to zero.
     */
    private void rePlayVideo() {
        mProgressBar.setProgress(0);
        mVideoPlayer.start();
        mPlayingFlag = true;
        updateProgressBar();
    }

    private void updateProgressBar() {
        // Advances the progress bar by 100 ms every 100 ms while playing
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mPlayingFlag) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = mProgressBar.getProgress();
                            progress += 100;
                            mProgressBar.setProgress(progress);
                        }
                    });

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {

                    }
                }
            }
        }).start();
    }

    private void stopPlay() {
        // With no player this does nothing, so it can be called repeatedly.
        if (mVideoPlayer == null) {
            return;
        }
        if (mZoneFlag) {
            BgmPlayer.stop();
            // Clears LrcManager's traverse flag along with stopping the music.
            LrcManager.setTraverseFlag(false);
        }
        try {
            if (mPlayingFlag) {
                mVideoPlayer.stop();
                mPlayingFlag = false;
            }
            // reset and release run whether or not the player was playing; a failure is only
            // logged.
            mVideoPlayer.reset();
            mVideoPlayer.release();
        } catch (Exception e) {
            NgLog.e(TAG, "stopPlay error : " + e.getMessage());
        }
        // Set to null even after a failure, so the next startPlay always creates a new player.
        mVideoPlayer = null;
    }

    private void saveVideo() {
        if (mSavedFlag) {
            return;
        }
        if (!VideoDataManager.canSave(mActivity)) {
            String tips = mActivity.getResources().getString(ResIdReader.getStringId(mActivity, "uni_video_save_tips"));
            // The limit from NgVideoSettings is formatted into the message; confirming pauses
            // playback and opens the local video dialog so the user can make room.
            tips = String.format(tips, NgVideoSettings.maxLocalSavedVideoCount);
            ConfirmDialog.show(mActivity, tips, new ConfirmDialog.OnClickListener() {

                @Override
                public void onConfirm() {
                    pausePlay();
                    mMediator.openLocalVideoDialog(true);
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }
        // Without music the file is moved as is.
        if (TextUtils.isEmpty(mMusicPath)) {
            doSave();
            return;
        }
        if (FFmpegHelper.supportFFmpeg()) {
            // The player's duration is read before stopPlay sets mVideoPlayer to null; on finish,
            // the result file is saved and reopened in a new play dialog.
            ProcessDialog.show(mActivity,
                    mMediator,
                    mVideoPath,
                    mMusicPath,
                    mVideoPlayer.getDuration(),
                    new OnFinishListener() {
                        @Override
                        public void onFinish(String resultPath) {
                            mVideoPath = resultPath;
                            doSave();
                            mMediator.openPlayDialogFromLocalVideoDialog(mVideoPath);
                        }
                    });
            stopPlay();
        } else {
            // Without FFmpeg support the video is saved without processing.
            doSave();
        }
    }

    private void doSave() {
        moveToSavePath();
        // If the move failed, onError has already been posted, so no thumbnail or success message
        // follows.
        if (!FileUtils.exists(mVideoPath)) {
            return;
        }
        createVideoThumbnail();
        tipSaveSuccess();
    }

    private void moveToSavePath() {
        // mVideoPath is replaced by the path VideoDataManager returns.
        mVideoPath = VideoDataManager.saveVideo(mVideoPath);
        NgLog.i(TAG, "saveVideoPath >> " + mVideoPath);
        if (!FileUtils.exists(mVideoPath)) {
            onError(ResIdReader.getStringId(mActivity, "uni_video_save_failed"));
        }
    }

    private void tipSaveSuccess() {
        String tip = mActivity.getResources().getString(ResIdReader.getStringId(mActivity, "uni_video_save_success"));
        Toast.makeText(mActivity, tip, Toast.LENGTH_LONG).show();
        mSaveBtn.setVisibility(View.GONE);
        // A successful save also closes this dialog.
        destroy();
        mMediator.onPlayDialogClosed("");
    }

    private void createVideoThumbnail() {
        // For example, /dir/a.mp4 gives /dir/a.mp4.jpg; startUpload treats this file's existence
        // as proof that the video was already prepared.
        mThumbnailPath = mVideoPath + ".jpg";
        BitmapHelper.createVideoThumbnail(mVideoPath, mThumbnailPath);
    }

    private void onError(final int textId) {
        // Posted to the UI thread because callers may be on worker threads; the file at the
        // current mVideoPath is deleted before the dialog closes.
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mActivity, textId, Toast.LENGTH_SHORT).show();
                if (!TextUtils.isEmpty(mVideoPath)) {
                    StorageHelper.deleteFile(mVideoPath);
                }
                destroy();
                mMediator.onPlayDialogClosed("");
            }
        });
    }

    public void pausePlay() {
        NgLog.i(TAG, "pausePlay");
        if (mVideoPlayer == null) {
            return;
        }
        // Music and lyrics pause with the video, and clearing the flag ends the progress thread.
        mVideoPlayer.pause();
        if (mZoneFlag) {
            BgmPlayer.pause();
            mLrcTextView.pause();
        }
        mPlayingFlag = false;
    }

    /**
     * Like pausePlay, this does nothing when mVideoPlayer does not exist.
     */
    public void reStartPlay() {
        NgLog.i(TAG, "reStartPlay");
        if (mVideoPlayer == null) {
            return;
        }
        // Resumes the video, and the music and lyrics in zone mode, then starts a new progress
        // thread.
        mVideoPlayer.start();
        if (mZoneFlag) {
            BgmPlayer.start();
            mLrcTextView.show();
        }
        mPlayingFlag = true;
        updateProgressBar();
    }

    private void startUpload() {
        // A thumbnail already exists, so the video was prepared before and can be uploaded at
        // once.
        if (FileUtils.exists(mThumbnailPath)) {
            destroy();
            if (mZoneFlag) {
                mMediator.startUploadZone(mVideoPath);
            } else {
                mMediator.startUpload(mVideoPath);
            }
            return;
        }
        // A zone video goes through ProcessDialog when FFmpeg is supported, then gets a thumbnail
        // from the result file before uploading.
        if (StorageHelper.isZoneVideoFile(mVideoPath)) {
            if (FFmpegHelper.supportFFmpeg()) {
                ProcessDialog.show(mActivity,
                        mMediator,
                        mVideoPath,
                        mMusicPath,
                        mVideoPlayer.getDuration(),
                        new OnFinishListener() {

                            @Override
                            public void onFinish(String resultPath) {
                                mVideoPath = resultPath;
                                createVideoThumbnail();
                                doUpload();
                            }
                        });
                stopPlay();
            } else {
                // Without FFmpeg the thumbnail is created on the calling thread and the original
                // file is uploaded.
                createVideoThumbnail();
                doUpload();
            }
        } else {
            // Other videos get their thumbnail on a worker thread, and doUpload posts the rest
            // back to the UI thread.
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    createVideoThumbnail();
                    doUpload();
                }
            });
        }
    }

    private void doUpload() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A missing thumbnail is treated as a failure: onError deletes the video and
                // closes the dialog.
                if (FileUtils.exists(mThumbnailPath)) {
                    destroy();
                    if (mZoneFlag) {
                        mMediator.startUploadZone(mVideoPath);
                    } else {
                        mMediator.startUpload(mVideoPath);
                    }
                } else {
                    onError(ResIdReader.getStringId(mActivity, "uni_video_save_failed"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastDoubleClick reports are dropped, so the save or upload flow cannot start
        // twice.
        if (isFastDoubleClick()) {
            NgLog.i(TAG, "FastDoubleClick!");
            return;
        }
        if (v == mCloseBtn) {
            close();
        } else if (v == mSaveBtn) {
            saveVideo();
        } else if (v == mUploadBtn) {
            startUpload();
        } else if (v == mBottomPlayBtn) {
            // The icon shows the action of the next tap: the play icon after pausing, the pause
            // icon after resuming.
            if (mPlayingFlag) {
                pausePlay();
                mBottomPlayBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_play_btn"));
            } else {
                reStartPlay();
                mBottomPlayBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_pause_btn"));
            }
        }
    }

    private void close() {
        // An unsaved preview asks before closing, because confirming deletes the recording.
        if (mPreviewFlag && !mSavedFlag) {
            String tip = mActivity.getResources().getString(ResIdReader.getStringId(mActivity, "uni_video_delete_tip"));
            ConfirmDialog.show(mActivity, tip, new ConfirmDialog.OnClickListener() {
                @Override
                public void onConfirm() {
                    if (!TextUtils.isEmpty(mVideoPath)) {
                        // Files whose path contains the saved-video folder are kept, so only
                        // unsaved recordings are deleted.
                        if (!mVideoPath.contains(NgVideoSettings.videoSavedPath)) {
                            StorageHelper.deleteFile(mVideoPath);
                        }
                    }
                    destroy();
                    mMediator.onPlayDialogClosed("");
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            destroy();
            mMediator.onPlayDialogClosed("");
        }
    }

    /**
     * Passed to ProcessDialog, which calls it with the path of the file it produced.
     */
    public interface OnFinishListener {
        void onFinish(String resultPath);
    }
}
