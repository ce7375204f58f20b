/*
 * Runs a full-screen camera recording dialog with two modes. Plain mode records one clip up to a
 * time limit. Zone mode records segments against background music with scrolling lyrics and a
 * countdown before each segment. Camera and file work runs on TaskExecutor workers, which report
 * back through callbackOnUiThread as message codes that move mState between init, preview,
 * prepare-record and record. The surface callback opens and releases the camera, and timer threads
 * poll mState to drive the progress bar and the blinking record button. When recording stops, the
 * file goes to the mediator's play dialog, muxed from segments in zone mode and rotated by FFmpeg
 * when needed.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.FFmpegHelper;
import com.netease.unisdk.ngvideo.helper.FFmpegNativeHelper;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.helper.MuxHelper;
import com.netease.unisdk.ngvideo.helper.RecorderHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;
import com.netease.unisdk.ngvideo.view.bgm.BgmAdvisedView;
import com.netease.unisdk.ngvideo.view.lrc.LrcListView;
import com.netease.unisdk.ngvideo.view.widget.IndicatorProgressBar;

import java.util.List;

/**
 * The dialog listens to its own buttons, and onClick tells them apart by view identity.
 */
public class RecordDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "RecordDialog";


    // 回调处理
    private static final int CALLBACK_MSG_OPEN_CAMERA_ERROR = 1;
    /**
     * Each code is posted by a worker or timer thread and handled in the switch of
     * callbackOnUiThread, so all UI and state changes happen on the UI thread.
     */
    private static final int CALLBACK_MSG_PREPARE_OK = 2;
    private static final int CALLBACK_MSG_STORAGE_ERROR = 3;
    private static final int CALLBACK_MSG_START_RECORD_OK = 4;
    private static final int CALLBACK_MSG_START_RECORD_ERROR = 5;
    private static final int CALLBACK_MSG_UPDATE_PROGRESSBAR = 6;
    private static final int CALLBACK_MSG_LRC_PARSE_FINISH = 7;

    // 当前状态
    private static final int STATE_INIT = 0;
    /**
     * mState goes from INIT to PREVIEW on PREPARE_OK, to PREPARE_RECORD in doRecord and to RECORD
     * on START_RECORD_OK; stopRecord and pauseRecord return it to PREVIEW, while surface loss, a
     * camera switch and destroy reset it to INIT.
     */
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_PREPARE_RECORD = 2;
    private static final int STATE_RECORD = 3;


    /**
     * Must be set before initContentView runs, because that method uses it to set up the BGM
     * picker and the gray record button.
     */
    private boolean mZoneFlag;

    /**
     * The progress and blinking threads loop only while this equals STATE_RECORD, so changing it
     * ends them.
     */
    private int mState;

    /**
     * Set once a recording is finished; gotoPrePlayDialog does nothing without it, and resume
     * clears it.
     */
    private boolean mStopRecordFlag;

    /**
     * In milliseconds. Plain mode uses (maxRecordTime + 1) * 1000, for example 15 gives 16000;
     * zone mode replaces it with the music duration when playback starts.
     */
    private int mProgressBarMax;
    /**
     * Lets onClick ignore stop taps in the first second of a recording.
     */
    private long mStartRecordTime;
    /**
     * True in zone mode between segments; playBgm then resumes the music instead of restarting it,
     * and close asks for confirmation.
     */
    private boolean mPauseRecordFlag;
    /**
     * True during the zone countdown, so a tap on the record button cancels it.
     */
    private boolean mPrepareRecordFlag;
    /**
     * Alternates on each blink tick to switch the record icon on and off.
     */
    private boolean mSparklingFlag;
    /**
     * With a single camera the facing button is never shown again.
     */
    private boolean mNoFrontCameraFlag;

    /**
     * Output of the current recording; replaced by the mux result and by the rotated file, and set
     * to null after deletion.
     */
    private String mVideoSavePath;
    /**
     * Resolved on a worker in showLrcView, or later in playBgm, and passed to the play dialog with
     * the video.
     */
    private String mBgmMusicPath;

    /**
     * Set when recording failed to start after the surface was lost; the next surfaceCreated then
     * deletes the output and calls resume.
     */
    private boolean mNeedResumeFlag;

    /**
     * While the close confirmation is open, stopRecord and the mux callback skip navigation so the
     * user's choice decides it.
     */
    private boolean mShowConfirmFlag;

    /**
     * True while the zone segments are being muxed on a worker.
     */
    private boolean mMuxingFlag;

    /**
     * The chosen music track; zone recording is refused while it is null.
     */
    private BgmInfo mBgmInfo;

    /**
     * Captured when recording starts; a positive value makes gotoPrePlayDialog rotate the file
     * with FFmpeg.
     */
    private int mScreenOrientation;

    private LrcListView mLrcView;

    private BgmAdvisedView mBgmAdvisedView;

    private View mZoneRecordPrepareView;
    private ImageView mZoneRecordPrepareIv;

    private ImageButton mRecordBtn;

    private ImageView mCloseBtn;
    private ImageView mLocalBtn;
    private ImageView mFacingBtn;

    private ImageView mDeleteBtn;
    private ImageView mRecordEndIv;

    private SurfaceView mSurface;

    private IndicatorProgressBar mProgressBar;

    /**
     * The running countdown, kept so its interrupt flag can be set from stopPrepareRecord or
     * destroy.
     */
    private ZoneRecordPrepareRunnable mPrepareRunnable;

    /**
     * Ties the camera lifecycle to the surface: creation starts or resumes preview, and
     * destruction stops recording and releases the camera.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            NgLog.i(TAG, "surfaceCreated,width = %d,height = %d",
                    mSurface.getWidth(), mSurface.getHeight());
            // While a play dialog exists, a recreated surface leaves the camera closed.
            if (mMediator.existPlayDialog()) {
                return;
            }
            // A fresh surface with no saved path and no pending resume means a plain start.
            // Otherwise the surface came back after a recording existed: zone mode, or a start that
            // failed, discards it and restarts, while normal mode treats it as finished.
            if (TextUtils.isEmpty(mVideoSavePath) && !mNeedResumeFlag) {
                startPreview();

            } else {
                if (mZoneFlag || mNeedResumeFlag) {
                    deleteVideo();
                    resume();
                } else {
                    // The recorder was already stopped in surfaceDestroyed, so the flag is set by
                    // hand to get past the guard in gotoPrePlayDialog.
                    mStopRecordFlag = true;
                    gotoPrePlayDialog();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            NgLog.i(TAG, "surfaceDestroyed");
            // Resetting to INIT ends the timer loops and makes the next resume reopen the camera
            // through startPreview instead of only restarting preview.
            mState = STATE_INIT;
            RecorderHelper.stopRecord();
            CameraHelper.stopPreview(mActivity);
            CameraHelper.release(mActivity);

            // In zone mode the music and lyrics stop with the camera so they do not run on past
            // the recording.
            if (mZoneFlag) {
                BgmPlayer.stop();
                if (mLrcView != null) {
                    mLrcView.pauseRollLrc();
                }
            }
        }
    };

    public RecordDialog(Activity activity, Mediator mediator) {
        super(activity, mediator);
    }

    /**
     * Call before the content view is built, since initContentView reads the flag.
     */
    public void setZoneFlag(boolean zoneFlag) {
        mZoneFlag = zoneFlag;
    }

    /**
     * Parses the lyrics and resolves the music file on a worker; LRC_PARSE_FINISH then shows the
     * lyrics and switches the record button from gray to active.
     */
    private void showLrcView(BgmInfo bgmInfo) {
        mBgmInfo = bgmInfo;
        mLrcView.hideLrc();
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // Reads the field at run time, so a quicker second track switch can change which
                // track is parsed here.
                LrcManager.parseLrc(mBgmInfo.localDir);
                mBgmMusicPath = BgmPlayer.getMusicFilePath(mBgmInfo.localDir);
                callbackOnUiThread(CALLBACK_MSG_LRC_PARSE_FINISH);
            }
        });
    }

    @Override
    protected View initContentView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(
                ResIdReader.getLayoutId(mActivity, "uni_video_record_dialog"), null);

        mLrcView = (LrcListView) view.findViewById(ResIdReader.getId(mActivity, "lrc_view"));
        mZoneRecordPrepareIv = (ImageView) view
                .findViewById(ResIdReader.getId(mActivity, "show_record_pre_iv"));
        mZoneRecordPrepareView = view.findViewById(ResIdReader.getId(mActivity, "show_record_pre_view"));

        mBgmAdvisedView = (BgmAdvisedView) view
                .findViewById(ResIdReader.getId(mActivity, "bgm_advised_view"));

        mFacingBtn = (ImageView) view.findViewById(ResIdReader.getId(mActivity, "facing_btn"));
        mFacingBtn.setOnClickListener(this);

        mRecordBtn = (ImageButton) view.findViewById(ResIdReader.getId(mActivity, "record_btn"));
        mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
        mRecordBtn.setOnClickListener(this);

        mCloseBtn = (ImageView) view.findViewById(ResIdReader.getId(mActivity, "close_btn"));
        mCloseBtn.setOnClickListener(this);

        mDeleteBtn = (ImageView) view.findViewById(ResIdReader.getId(mActivity, "delete_btn"));
        mDeleteBtn.setOnClickListener(this);

        mLocalBtn = (ImageView) view.findViewById(ResIdReader.getId(mActivity, "local_btn"));
        mLocalBtn.setOnClickListener(this);

        mProgressBar = (IndicatorProgressBar) view.findViewById(ResIdReader.getId(mActivity,
                "progress_bar"));
        mProgressBar.init(
                ResIdReader.getDrawableId(mActivity, "uni_video_progress_bg"),
                ResIdReader.getDrawableId(mActivity, "uni_video_progress"),
                ResIdReader.getDrawableId(mActivity, "uni_video_progress_indicator"),
                mActivity.getResources().getDimensionPixelSize(
                        ResIdReader.getDimenId(mActivity, "uni_video_indicator_margin_offsets")),
                false);

        // The extra second gives room past the limit; with 15 the bar ends at 16000 and advances
        // 100 per 100 ms tick.
        mProgressBarMax = (NgVideoSettings.maxRecordTime + 1) * 1000;
        mProgressBar.setMax(mProgressBarMax);

        mRecordEndIv = (ImageView) view.findViewById(ResIdReader.getId(mActivity, "end_iv"));

        mSurface = (SurfaceView) view.findViewById(ResIdReader.getId(mActivity, "surface"));
        // The camera is opened from surfaceCreated, not here, because preview needs a live
        // surface.
        mSurface.getHolder().addCallback(mSurfaceCallback);
        // This setting is ignored on newer Android versions and needed for camera preview on older
        // ones.
        mSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        if (CameraHelper.getAvailableCamerasCount() == 1) {
            mNoFrontCameraFlag = true;
            mFacingBtn.setVisibility(View.GONE);
        }
        
        // In zone mode the record button stays gray until a track is picked and its lyrics are
        // parsed.
        if (mZoneFlag) {
            mBgmAdvisedView.init(mActivity, mMediator, new BgmAdvisedView.OnBgmSwitchListener() {
                @Override
                public void onBgmSwitch(BgmInfo bgmInfo) {
                    showLrcView(bgmInfo);
                }
            });

            mRecordBtn.setBackgroundResource(ResIdReader.getDrawableId(mActivity,
                    "uni_video_record_bg_gray"));
            mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity,
                    "uni_video_start_record_gray"));
        }

        return view;
    }

    @Override
    protected int getDialogWidth() {
        // The dialog fills the screen in both dimensions.
        return mScreenWidth;
    }

    @Override
    protected int getDialogHeight() {
        return mScreenHeight;
    }

    /**
     * Opens the camera and applies parameters on a worker; preview itself is started on the UI
     * thread in the PREPARE_OK handler, after the surface is resized.
     */
    private void startPreview() {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                if (!CameraHelper.openCamera(mActivity)) {
                    callbackOnUiThread(CALLBACK_MSG_OPEN_CAMERA_ERROR);
                    return;
                }

                try {
                    CameraHelper.setCameraParameters(mActivity, mSurface);
                    callbackOnUiThread(CALLBACK_MSG_PREPARE_OK);
                } catch (Exception e) {
                    NgLog.e("CameraHelper", "setCameraParameters error :" + e.getMessage());
                    // Releases the camera on failure so it is not left held before the error
                    // closes the dialog.
                    CameraHelper.release(mActivity);
                    callbackOnUiThread(CALLBACK_MSG_OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    /**
     * Zone mode needs a track and goes through the countdown before doRecord; plain mode hides the
     * side buttons and records at once.
     */
    private void startRecord() {
        if (mZoneFlag) {
            if (mBgmInfo == null) {
                Toast.makeText(mActivity, ResIdReader.getStringId(mActivity,
                        "uni_video_bgm_record_tips"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Ignores taps while doRecord's worker is still starting the recorder.
            if (mState == STATE_PREPARE_RECORD) {
                return;
            }

            prepareZoneRecord();

        } else {
            mLocalBtn.setVisibility(View.GONE);
            mFacingBtn.setVisibility(View.GONE);

            doRecord();
        }
    }

    /**
     * Hides the controls, shows countdown image 3 and starts ZoneRecordPrepareRunnable, which
     * calls doRecord on the UI thread when it reaches zero.
     */
    private void prepareZoneRecord() {
        mLocalBtn.setVisibility(View.GONE);
        mDeleteBtn.setVisibility(View.GONE);
        mFacingBtn.setVisibility(View.GONE);
        mBgmAdvisedView.setVisibility(View.GONE);
        mZoneRecordPrepareView.setVisibility(View.VISIBLE);

        mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_stop_record"));

        mZoneRecordPrepareIv.setImageResource(ResIdReader.getDrawableId(mActivity,
                "uni_video_bgm_pre_3"));
        mPrepareRunnable = new ZoneRecordPrepareRunnable();
        mPrepareRecordFlag = true;
        TaskExecutor.executeTask(mPrepareRunnable);
    }

    /**
     * Picks an output path, stops preview and unlocks the camera, then tries the optimal video
     * size and after that each supported size in order, pausing 50 ms between attempts, and posts
     * START_RECORD_OK on the first success or START_RECORD_ERROR.
     */
    private void doRecord() {
        mState = STATE_PREPARE_RECORD;
        // Captured on the UI thread before the worker starts, so the rotation later matches the
        // orientation at record time.
        mScreenOrientation = CameraHelper.getScreenOrientation();
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                String videoSavePath;
                if (mZoneFlag) {
                    // Zone output paths are built from the track id.
                    videoSavePath = StorageHelper.getZoneOutputMediaFilePath(mActivity, mBgmInfo.id);
                } else {
                    videoSavePath = StorageHelper.getOutputMediaFilePath(mActivity);
                }
                // An empty path means no usable storage, and STORAGE_ERROR closes the dialog.
                if (TextUtils.isEmpty(videoSavePath)) {
                    callbackOnUiThread(CALLBACK_MSG_STORAGE_ERROR);
                    return;
                }

                mVideoSavePath = videoSavePath;
                NgLog.i(TAG, "videoSavePath = %s", mVideoSavePath);

                // Both size queries run before stopPreview and unlock.
                List<Camera.Size> videoSizes = CameraHelper.getSupportedVideoSizes();
                CameraHelper.Size optimal = CameraHelper.getOptimalVideoSize();
                CameraHelper.stopPreview(mActivity);
                CameraHelper.unlock();
                boolean recordOk = tryRecord(optimal);
                if (recordOk) {
                    callbackOnUiThread(CALLBACK_MSG_START_RECORD_OK);
                    return;
                }

                // With no supported sizes listed, the failed optimal attempt is final.
                if (videoSizes == null || videoSizes.size() == 0) {
                    callbackOnUiThread(CALLBACK_MSG_START_RECORD_ERROR);
                    return;
                }

                // The first size that starts wins; the loop breaks and the success is posted
                // below.
                for (Camera.Size size : videoSizes) {
                    NgLog.i(TAG, "video size = [%d,%d]", size.width, size.height);
                    CameraHelper.Size videoSize = new CameraHelper.Size(size.width, size.height);
                    recordOk = tryRecord(videoSize);
                    if (recordOk) {
                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
                if (!recordOk) {
                    callbackOnUiThread(CALLBACK_MSG_START_RECORD_ERROR);
                } else {
                    callbackOnUiThread(CALLBACK_MSG_START_RECORD_OK);
                }
            }
        });
    }

    /**
     * Builds recorder parameters for the given size and records into mVideoSavePath on the preview
     * surface, passing true as the first argument in plain mode and false in zone mode.
     */
    private boolean tryRecord(CameraHelper.Size videoSize) {
        RecorderHelper.RecorderParams params = RecorderHelper.getRecorderParams(
                videoSize.width, videoSize.height);
        return RecorderHelper.startRecord(!mZoneFlag, params, mVideoSavePath,
                mSurface.getHolder().getSurface());
    }

    /**
     * After a pause this resumes the player, the progress thread and the lyrics. The first time it
     * plays the file and, in onStart, sets the bar's maximum to the music duration so the bar and
     * the automatic stop follow the song.
     */
    private void playBgm() {
        if (mPauseRecordFlag) {
            BgmPlayer.start();
            showRecordProgressBar();
            mLrcView.continueRollLrc();
        } else {
            if (TextUtils.isEmpty(mBgmMusicPath)) {
                mBgmMusicPath = BgmPlayer.getMusicFilePath(mBgmInfo.localDir);
            }
            NgLog.i(TAG, "mBgmMusicPath : " + mBgmMusicPath);
            // Without a music file zone recording goes on without music or a progress bar, so
            // nothing stops it automatically.
            if (TextUtils.isEmpty(mBgmMusicPath)) {
                return;
            }
            BgmPlayer.play(mBgmMusicPath, new BgmPlayer.BgmListener() {
                @Override
                public void onStart() {
                    NgLog.i(TAG, "BgmPlayer onStart");
                    // For a 30000 ms song, recording stops when the bar reaches 30000.
                    mProgressBarMax = BgmPlayer.getDuration();
                    mProgressBar.setMax(mProgressBarMax);
                    showRecordProgressBar();
                    mLrcView.startRollLrc();
                }

                @Override
                public void onCompletion() {
                    mLrcView.pauseRollLrc();
                }
            });
        }
    }

    /**
     * The guard makes repeat calls harmless. In zone mode with segments to join, the last segment
     * is added and muxed on a worker, and the mux result becomes the path handed on.
     */
    private void stopRecord() {
        if (mState != STATE_RECORD || mStopRecordFlag) {
            return;
        }

        mStopRecordFlag = true;
        mState = STATE_PREVIEW;
        RecorderHelper.stopRecord();

        if (mZoneFlag && MuxHelper.needMux()) {
            MuxHelper.addToMuxList(mVideoSavePath);
            mMuxingFlag = true;
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    mVideoSavePath = MuxHelper.mux();
                    // While the close confirm is open, navigation waits. Its onCancel calls
                    // gotoPrePlayDialog itself once recording has stopped and the mux is done.
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMuxingFlag = false;
                            if (!mShowConfirmFlag) {
                                gotoPrePlayDialog();
                            }
                        }
                    });
                }
            });
        } else {
            if (!mShowConfirmFlag) {
                gotoPrePlayDialog();
            }
        }
    }

    /**
     * Needs a finished recording and a path. It stops preview, then hands the file to the play
     * dialog, first rotating it with FFmpeg on a worker when the captured orientation is positive
     * and FFmpeg is supported.
     */
    private void gotoPrePlayDialog() {
        if (!mStopRecordFlag) {
            return;
        }

        if (TextUtils.isEmpty(mVideoSavePath)) {
            return;
        }

        CameraHelper.stopPreview(mActivity);
        if (mScreenOrientation > 0 && FFmpegHelper.supportFFmpeg()) {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    mVideoSavePath = FFmpegNativeHelper.setRotate(mVideoSavePath, mScreenOrientation);

                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMediator.openPlayDialogFromRecordDialog(mVideoSavePath, mBgmMusicPath);
                            // Cleared after the handoff; doRecord captures it again for the next
                            // recording.
                            mScreenOrientation = 0;
                        }
                    });
                }
            });
        } else {
            mMediator.openPlayDialogFromRecordDialog(mVideoSavePath, mBgmMusicPath);
        }
    }

    /**
     * Returns the flags and controls to the pre-record layout, then reopens the camera if it was
     * released or otherwise restarts preview.
     */
    public void resume() {
        mStopRecordFlag = false;
        mPauseRecordFlag = false;
        mNeedResumeFlag = false;

        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);

        mZoneRecordPrepareView.setVisibility(View.GONE);
        mRecordEndIv.setVisibility(View.GONE);

        mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
        mLocalBtn.setVisibility(View.VISIBLE);
        if (!mNoFrontCameraFlag) {
            mFacingBtn.setVisibility(View.VISIBLE);
        }

        if (mZoneFlag) {
            mDeleteBtn.setVisibility(View.GONE);
            mBgmAdvisedView.setVisibility(View.VISIBLE);
            mLrcView.resetLrc();
        }

        // INIT means the camera was released, so it must be opened again rather than only
        // previewed.
        if (mState == STATE_INIT) {
            startPreview();
        } else {
            CameraHelper.startPreview(mActivity);
        }
    }

    /**
     * Ends the current zone segment and queues its file for muxing, then pauses music and lyrics
     * and shows the delete and facing buttons for the gap between segments.
     */
    private void pauseRecord() {
        RecorderHelper.stopRecord();
        mState = STATE_PREVIEW;
        if (!mNoFrontCameraFlag) {
            mFacingBtn.setVisibility(View.VISIBLE);
        }
        mDeleteBtn.setVisibility(View.VISIBLE);
        mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));

        // playBgm reads this on the next START_RECORD_OK to resume rather than restart the music.
        mPauseRecordFlag = true;
        BgmPlayer.pause();
        mLrcView.pauseRollLrc();

        MuxHelper.addToMuxList(mVideoSavePath);
    }

    /**
     * Workers pass only a code, and the switch runs on the UI thread and reads the fields at that
     * time.
     */
    private void callbackOnUiThread(final int msgType) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (msgType) {
                    case CALLBACK_MSG_OPEN_CAMERA_ERROR:
                        NgLog.e(TAG, "camera error !");
                        // On this one model a camera error retries preview instead of closing the
                        // dialog.
                        if ("Coolpad 8297".equals(Build.MODEL)) {
                            startPreview();
                        } else {
                            CameraHelper.release(mActivity);
                            mMediator.closeRecordDialog("permission denialed");
                        }
                        break;
                    case CALLBACK_MSG_PREPARE_OK:
                        // 按预览尺寸的宽高比调整 surface 高度
                        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
                        int width = mSurface.getWidth();
                        int height = mSurface.getHeight();
                        NgLog.i(TAG, "Surface.width:" + width);
                        NgLog.i(TAG, "Surface.height:" + height);
                        Camera.Size size = CameraHelper.getPreviewSize();
                        // Keeps the preview aspect ratio at full width: a 1280x720 preview on a
                        // 1080-wide surface gives 720 * (1080 / 1280) = 607.5, stored as 607.
                        lp.height = (int) (size.height * (width * 1.0f / size.width));
                        NgLog.i(TAG, "lp.height:" + lp.height);
                        mSurface.setLayoutParams(lp);

                        // Preview starts only after the resize, and a failure closes the dialog.
                        if (CameraHelper.startPreview(mActivity)) {
                            mState = STATE_PREVIEW;
                            NgLog.i(TAG, "prepare ok !");
                        } else {
                            mMediator.closeRecordDialog("permission denialed");
                        }
                        break;
                    case CALLBACK_MSG_STORAGE_ERROR:
                        mMediator.closeRecordDialog("storage not enough");
                        break;
                    case CALLBACK_MSG_START_RECORD_OK:
                        NgLog.i(TAG, "start recording!");
                        // Set before playBgm or showRecordProgressBar and sparkling, because their
                        // threads loop only while the state is RECORD.
                        mState = STATE_RECORD;
                        mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity,
                                "uni_video_stop_record"));
                        mStartRecordTime = System.currentTimeMillis();
                        if (mZoneFlag) {
                            playBgm();
                        } else {
                            showRecordProgressBar();
                        }
                        sparkling();
                        // Cleared after playBgm, which still needed the pause flag to decide
                        // between resume and first play.
                        mPauseRecordFlag = false;
                        break;
                    case CALLBACK_MSG_START_RECORD_ERROR:
                        NgLog.e(TAG, "start record error");
                        if ("Coolpad 8297".equals(Build.MODEL)) {
                            startRecord();
                        } else {
                            // INIT here means the surface went away while the recorder was
                            // starting, so recovery waits for the next surfaceCreated.
                            if (mState == STATE_INIT) {
                                mNeedResumeFlag = true;
                            } else {
                                mMediator.closeRecordDialog("permission denialed");
                            }
                        }
                        break;
                    case CALLBACK_MSG_UPDATE_PROGRESSBAR:
                        // Each tick adds 100. With a maximum of 16000, plain mode shows end images
                        // from 11000 to 15000 and stops at 16000.
                        int progress = mProgressBar.getProgress();
                        if (!mZoneFlag && progress >= mProgressBarMax - 5000) {
                            setRecordLastImage(progress);
                        }

                        if (progress >= mProgressBarMax) {
                            stopRecord();
                        } else {
                            mProgressBar.setProgress(progress + 100);
                        }
                        break;
                    case CALLBACK_MSG_LRC_PARSE_FINISH:
                        mLrcView.showLrc();
                        mRecordBtn.setBackgroundResource(ResIdReader.getDrawableId(mActivity,
                                "uni_video_record_bg"));
                        mRecordBtn.setImageResource(ResIdReader.getDrawableId(
                                mActivity, "uni_video_start_record"));
                        break;
                }
            }
        });
    }

    /**
     * Blinks the record icon every 400 ms while recording; once paused or stopped it puts back the
     * start icon, and the loop ends when the state leaves RECORD.
     */
    private void sparkling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mState == STATE_RECORD) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPauseRecordFlag || mStopRecordFlag) {
                                mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity,
                                        "uni_video_start_record"));
                                return;
                            }
                            mSparklingFlag = !mSparklingFlag;
                            if (mSparklingFlag) {
                                mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity,
                                        "uni_video_stop_record"));
                            } else {
                                mRecordBtn.setImageDrawable(null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only exact values match, which works because progress moves in steps of 100 from 0 and the
     * plain-mode maximum is a multiple of 1000.
     */
    private void setRecordLastImage(int progress) {
        if (progress == mProgressBarMax - 5000) {
            mRecordEndIv.setVisibility(View.VISIBLE);
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity,
                    "uni_video_record_end5"));
        } else if (progress == mProgressBarMax - 4000) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity,
                    "uni_video_record_end4"));
        } else if (progress == mProgressBarMax - 3000) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity,
                    "uni_video_record_end3"));
        } else if (progress == mProgressBarMax - 2000) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity,
                    "uni_video_record_end2"));
        } else if (progress == mProgressBarMax - 1000) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity,
                    "uni_video_record_end1"));
        }
    }

    /**
     * Posts an update every 100 ms, so the bar counts ticks rather than measured wall time.
     */
    private void showRecordProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mState == STATE_RECORD) {
                    callbackOnUiThread(CALLBACK_MSG_UPDATE_PROGRESSBAR);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        }).start();
    }

    /**
     * Releases the current camera, flips the shared facing flag and reopens the camera through
     * startPreview.
     */
    private void changeCameraFacing() {
        mState = STATE_INIT;
        CameraHelper.stopPreview(mActivity);
        CameraHelper.release(mActivity);
        CameraHelper.sFacingFront = !CameraHelper.sFacingFront;

        startPreview();
    }

    /**
     * Blocked while recording is running.
     */
    private void openLocalVideoManagerDialog() {
        if (mState == STATE_RECORD) {
            return;
        }

        mMediator.openLocalVideoDialog(false);
    }

    /**
     * INIT ends the timer loops, the countdown is cancelled, and in zone mode the music data is
     * cleared before the base teardown.
     */
    @Override
    public void destroy() {
        mState = STATE_INIT;
        if (mPrepareRunnable != null) {
            mPrepareRunnable.interrupt = true;
            mPrepareRunnable = null;
        }
        mProgressBarMax = 0;
        mStartRecordTime = 0;

        if (mZoneFlag) {
            BgmDataManager.destroy();
        }

        super.destroy();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any button is handled.
        if (isFastDoubleClick()) {
            NgLog.i(TAG, "FastDoubleClick!");
            return;
        }

        if (view == mFacingBtn) {
            if (mState == STATE_PREVIEW) {
                changeCameraFacing();
            }
        } else if (view == mRecordBtn) {
            // In preview a tap cancels a running countdown, otherwise it starts recording.
            if (mState == STATE_PREVIEW) {

                if (mPrepareRecordFlag) {
                    stopPrepareRecord();
                } else {
                    if (mState == STATE_PREPARE_RECORD) {
                        return;
                    }

                    startRecord();
                }

            } else if (mState == STATE_RECORD) {
                // Taps in the first 1000 ms are ignored so that a clip is not too short.
                if (System.currentTimeMillis() - mStartRecordTime <= 1000) {
                    NgLog.i(TAG, "record time too short");
                    return;
                }
                if (mZoneFlag) {
                    pauseRecord();
                } else {
                    stopRecord();
                }
            }
        } else if (view == mCloseBtn) {
            // Closing asks for confirmation while recording or while paused segments exist; no
            // branch handles PREPARE_RECORD.
            if (mState == STATE_INIT) {
                doClose();
            } else if (mState == STATE_RECORD) {
                closeConfirm();
            } else if (mState == STATE_PREVIEW) {
                if (mPauseRecordFlag) {
                    closeConfirm();
                } else {
                    doClose();
                }
            }
        } else if (view == mLocalBtn) {
            openLocalVideoManagerDialog();
        } else if (view == mDeleteBtn) {
            // With no current file there is nothing to delete.
            if (TextUtils.isEmpty(mVideoSavePath)) {
                return;
            }

            String deleteTip = mActivity.getResources().getString(
                    ResIdReader.getStringId(mActivity, "uni_video_delete_tip"));
            ConfirmDialog.show(mActivity, deleteTip,
                    new ConfirmDialog.OnClickListener() {
                        @Override
                        public void onConfirm() {
                            // Discards the file and all zone segments and returns to the
                            // pre-record zone layout while the camera preview keeps running.
                            deleteVideo();

                            BgmPlayer.stop();
                            mLrcView.resetLrc();
                            mProgressBar.setProgress(0);
                            mPauseRecordFlag = false;
                            mBgmAdvisedView.setVisibility(View.VISIBLE);
                            mDeleteBtn.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Cancels the countdown through its interrupt flag and restores the controls; the track picker
     * comes back only when no earlier segments are waiting to be muxed.
     */
    private void stopPrepareRecord() {
        if (mPrepareRunnable != null) {
            mPrepareRunnable.interrupt = true;
            mPrepareRunnable = null;
        }
        mPrepareRecordFlag = false;
        mZoneRecordPrepareView.setVisibility(View.GONE);
        if (!MuxHelper.needMux()) {
            mBgmAdvisedView.setVisibility(View.VISIBLE);
        }
        if (!mNoFrontCameraFlag) {
            mFacingBtn.setVisibility(View.VISIBLE);
        }
        mLocalBtn.setVisibility(View.VISIBLE);
        mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
    }

    /**
     * Confirm deletes everything and closes. Cancel opens the play dialog only if recording has
     * stopped and muxing is done, since those paths skipped navigation while the dialog was open.
     */
    private void closeConfirm() {
        mShowConfirmFlag = true;

        String deleteTip = mActivity.getResources().getString(
                ResIdReader.getStringId(mActivity, "uni_video_delete_tip"));
        ConfirmDialog.show(mActivity, deleteTip,
                new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onConfirm() {
                        mShowConfirmFlag = false;
                        deleteVideo();
                        doClose();
                    }

                    @Override
                    public void onCancel() {
                        mShowConfirmFlag = false;
                        if (mStopRecordFlag && !mMuxingFlag) {
                            gotoPrePlayDialog();
                        }
                    }
                });
    }

    /**
     * Removes the current file and, in zone mode, the queued segment files too.
     */
    private void deleteVideo() {
        FileUtils.deleteFile(mVideoSavePath);
        mVideoSavePath = null;
        if (mZoneFlag) {
            MuxHelper.deleteFiles();
        }
    }

    /**
     * Stops the zone music and lyrics before asking the mediator to close.
     */
    private void doClose() {
        if (mZoneFlag) {
            BgmPlayer.stop();
            mLrcView.clear();
        }
        mMediator.closeRecordDialog("");
    }


    /**
     * Counts down from 3 at one-second steps: after each of the first three seconds it shows
     * images 2, 1 and 0, and after the fourth it posts doRecord, so about four seconds pass before
     * recording.
     */
    class ZoneRecordPrepareRunnable implements Runnable {
        private int count = 3;
        /**
         * Volatile so that the worker loop sees a cancel set on the UI thread.
         */
        public volatile boolean interrupt;

        @Override
        public void run() {
            while (count >= 0 && !interrupt) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }

                if (count == 0) {
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Checked again on the UI thread because a cancel can arrive after
                            // this task was posted.
                            if (interrupt) {
                                return;
                            }

                            mPrepareRecordFlag = false;
                            mZoneRecordPrepareView.setVisibility(View.GONE);
                            doRecord();
                        }
                    });
                    break;
                }

                count--;

                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mZoneRecordPrepareIv.setImageResource(ResIdReader.getDrawableId(mActivity,
                                "uni_video_bgm_pre_" + count));
                    }
                });
            }
        }

    }
}
