/*
 * Runs a full-screen camera dialog that shows a filtered preview and records video in one of two
 * modes chosen by mZoneFlag. In plain mode it records microphone audio next to the video and
 * merges the two. In zone mode it waits for a chosen background track, counts down, then records
 * over that track with scrolling lyrics, and pause and resume produce segments that MuxHelper
 * joins. Clicks change mState, while GLCameraView callbacks and worker threads post message codes
 * through callbackOnUiThread so that all UI changes happen on the UI thread. The ticker, blink and
 * countdown threads poll mState and the flags, and stopping or finishing hands the final file path
 * to the mediator through gotoPrePlayDialog.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.gl.camera.GLCameraView;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.AudioRecordHelper;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.FFmpegHelper;
import com.netease.unisdk.ngvideo.helper.FFmpegNativeHelper;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.helper.MuxHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;
import com.netease.unisdk.ngvideo.view.bgm.BgmAdvisedView;
import com.netease.unisdk.ngvideo.view.filter.FilterView;
import com.netease.unisdk.ngvideo.view.lrc.LrcListView;
import com.netease.unisdk.ngvideo.view.widget.IndicatorProgressBar;

public class FilterRecordDialog extends BaseDialog implements View.OnClickListener {

	private static final String TAG = "FilterRecordDialog";

	private static final int STATE_INIT = 0;
	private static final int STATE_PREVIEW = 1;
	private static final int STATE_PREPARE_RECORD = 2;
	private static final int STATE_RECORD = 3;
	/**
	 * Current phase: INIT until the camera reports a working preview, PREVIEW when idle or paused,
	 * RECORD while frames are being written; the background loops run only while this is
	 * STATE_RECORD.
	 */
	private int mState;

	/**
	 * Message codes handled by the switch in callbackOnUiThread; worker threads and camera
	 * callbacks post these instead of touching views directly.
	 */
	private static final int CALLBACK_MSG_OPEN_CAMERA_ERROR = 1;
	private static final int CALLBACK_MSG_PREPARE_OK = 2;
	private static final int CALLBACK_MSG_STORAGE_ERROR = 3;
	private static final int CALLBACK_MSG_START_RECORD_OK = 4;
	private static final int CALLBACK_MSG_START_RECORD_ERROR = 5;
	private static final int CALLBACK_MSG_UPDATE_PROGRESSBAR = 6;
	private static final int CALLBACK_MSG_LRC_PARSE_FINISH = 7;

	private ImageView mCloseBtn;
	private ImageView mLocalBtn;
	private ImageView mFacingBtn;
	private ImageView mRecordEndIv;
	private ImageButton mRecordBtn;

	private FilterView mFilterView;
	private ImageView mFilterOrDelBtn;
	
	private IndicatorProgressBar mProgressBar;
	/**
	 * Progress ceiling, using the same units as the 100-per-tick progress steps: plain mode sets
	 * it once from the settings, and zone mode replaces it with the track duration when playback
	 * starts.
	 */
	private int mProgressBarMax;

	private GLCameraView mCameraView;
	/**
	 * Path of the video being written; recordFinish and gotoPrePlayDialog replace it with the
	 * merged, muxed or rotated result, and deleteVideo sets it to null.
	 */
	private String mVideoSavePath;
	/**
	 * Microphone track written next to the video in plain mode only; it is cleared once it has
	 * been merged so that a later pass does not merge it again.
	 */
	private String mAudioPath;

	// 是否没有前摄像头
	private boolean mNoFrontCameraFlag;
	// 是否点击了停止录制按钮
	private boolean mStopRecordFlag;
	// 是否点击了暂停录制按钮
	private boolean mPauseRecordFlag;
	
	/**
	 * Screen rotation captured when recording starts; after the file is finished, a value above
	 * zero triggers a rotation step in gotoPrePlayDialog.
	 */
	private int mScreenOrientation;
	
	// true--展示闪烁效果 false--不展现闪烁效果
	private boolean mSparklingFlag;
    
    /**
     * Time the current segment started, used to ignore a pause click within the first second.
     */
    private long mStartRecordTime;
    
    /**
     * True while the close confirmation is showing; it holds back the move to the play dialog so a
     * finished mux does not open it behind the prompt.
     */
    private boolean mShowConfirmFlag;

	private AudioRecordHelper mAudioRecordHelper;

	
	
	//--------------------------------solo录制时用到-----------------------------------

    /*
     * 是否发送版
     */
    private boolean mZoneFlag;
    
	private BgmAdvisedView mBgmAdvisedView;
	// 录制前倒计时视图
	private View mZoneRecordPrepareView;
	private ImageView mZoneRecordPrepareIv;

	
	/**
	 * True during the countdown that ZoneRecordPrepareRunnable runs; a record or close click while
	 * it is set cancels the countdown instead of acting normally.
	 */
	private boolean mPrepareRecordFlag;
	/**
	 * Countdown task kept so that stopPrepareRecord can set its interrupt flag; it is set to null
	 * once cancelled.
	 */
	private ZoneRecordPrepareRunnable mPrepareRunnable;
	
	private LrcListView mLrcView;
	
	/**
	 * Audio file of the chosen track, resolved on the lyrics-parsing thread or lazily in playBgm,
	 * and passed on to the play dialog.
	 */
	private String mBgmMusicPath;
	private BgmInfo mBgmInfo;
	
	//--------------------------------solo end-----------------------------------
	public FilterRecordDialog(Activity context, Mediator mediator) {
		super(context, mediator);
	}
	
	/**
	 * 是否开启秀场模式
	 */
	public void setZoneFlag(boolean zoneFlag) {
		mZoneFlag = zoneFlag;
	}

	@Override
	public void onResume() {
		// Each resume clears the flags and leftover segments in reset and restarts the preview;
		// previewSuccess then moves mState to PREVIEW.
		NgLog.i(TAG, "onResume");
		reset();
		
		CameraHelper.startPreview(mActivity);
	}

	@Override
	public void onPause() {
		NgLog.i(TAG, "onPause");
	}
	
	/**
	 * Restores the idle controls and deletes pending mux segments, but leaves mState alone; the
	 * preview callback sets mState.
	 */
	private void reset() {
		mStopRecordFlag = false;
		mPauseRecordFlag = false;
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mRecordEndIv.setVisibility(View.GONE);
		mZoneRecordPrepareView.setVisibility(View.GONE);
		mFilterOrDelBtn.setVisibility(View.VISIBLE);
		mFilterOrDelBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_filter"));
		mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
		mLocalBtn.setVisibility(View.VISIBLE);
		// The facing button stays hidden for good on single-camera devices.
		if (!mNoFrontCameraFlag) {
			mFacingBtn.setVisibility(View.VISIBLE);
		}
		if (mZoneFlag) {
			mBgmAdvisedView.setVisibility(View.VISIBLE);
		}
		mLrcView.resetLrc();
		MuxHelper.deleteFiles();
	}
	
	/**
	 * 展示歌词
	 */
	private void showLrcView(final BgmInfo bgmInfo) {
		// mBgmInfo is set before parsing finishes, so recording may start early; playBgm then
		// resolves the music path itself if the worker has not stored it yet.
		mBgmInfo = bgmInfo;
		mLrcView.hideLrc();
		TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				// 歌词解析
				LrcManager.parseLrc(mBgmInfo.localDir);
				// 歌曲路径
				mBgmMusicPath = BgmPlayer.getMusicFilePath(mBgmInfo.localDir);
				// Parsing ends by posting LRC_PARSE_FINISH, which shows the lyrics and turns the
				// grey record button into its active look.
				callbackOnUiThread(CALLBACK_MSG_LRC_PARSE_FINISH);
			}
		});
	}

	@Override
	protected View initContentView() {
		View layout = LayoutInflater.from(mActivity).inflate(ResIdReader.getLayoutId(mActivity, "uni_video_filter_record_dialog"), null);
		
		// lrc
		mLrcView = (LrcListView) layout.findViewById(ResIdReader.getId(mActivity, "lrc_view"));
		
		mZoneRecordPrepareIv = (ImageView) layout.findViewById(ResIdReader.getId(mActivity, "show_record_pre_iv"));
		mZoneRecordPrepareView = layout.findViewById(ResIdReader.getId(mActivity, "show_record_pre_view"));
		
		mBgmAdvisedView = (BgmAdvisedView) layout.findViewById(ResIdReader.getId(mActivity, "bgm_advised_view"));
		// 视频fragment不展示推荐歌词列表
		if (!mZoneFlag) {
			mBgmAdvisedView.setVisibility(View.GONE);
		}
		mFilterView = (FilterView) layout.findViewById(ResIdReader.getId(mActivity, "filter_view"));
		mFacingBtn = (ImageView) layout.findViewById(ResIdReader.getId(mActivity, "facing_btn"));
		mFacingBtn.setOnClickListener(this);
		
		mRecordBtn = (ImageButton) layout.findViewById(ResIdReader.getId(mActivity, "record_btn"));
		mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
		mRecordBtn.setOnClickListener(this);
		
		mCloseBtn = (ImageView) layout.findViewById(ResIdReader.getId(mActivity, "close_btn"));
		mCloseBtn.setOnClickListener(this);
		mFilterOrDelBtn = (ImageView) layout.findViewById(ResIdReader.getId(mActivity, "filter_btn"));
		mFilterOrDelBtn.setOnClickListener(this);
		mLocalBtn = (ImageView) layout.findViewById(ResIdReader.getId(mActivity, "local_btn"));
		mLocalBtn.setOnClickListener(this);
		
		mProgressBar = (IndicatorProgressBar) layout.findViewById(ResIdReader.getId(mActivity, "progress_bar"));
		mProgressBar.init(ResIdReader.getDrawableId(mActivity, "uni_video_progress_bg"),
				ResIdReader.getDrawableId(mActivity, "uni_video_progress"),
				ResIdReader.getDrawableId(mActivity, "uni_video_progress_indicator"),
				mActivity.getResources().getDimensionPixelSize(ResIdReader.getDimenId(mActivity, "uni_video_indicator_margin_offsets")),
				false);
		// The progress bar gets one extra second of headroom, e.g. a maxRecordTime of 15 gives
		// 16000, so the last five seconds start at 11000.
		mProgressBarMax = (NgVideoSettings.maxRecordTime + 1) * 1000;
		mProgressBar.setMax(mProgressBarMax);
		mRecordEndIv = (ImageView) layout.findViewById(ResIdReader.getId(mActivity, "end_iv"));

		initGLCameraView(layout);

		// One camera means there is no facing to switch to, so the button is hidden and the flag
		// keeps reset and recordFinish from showing it again.
		if (CameraHelper.getAvailableCamerasCount() == 1) {
			mNoFrontCameraFlag = true;
			mFacingBtn.setVisibility(View.GONE);
		}

		initFilterView();
		
		// 初始化歌词列表及播放列表
		if (mZoneFlag) {
			mBgmAdvisedView.init(mActivity, mMediator, new BgmAdvisedView.OnBgmSwitchListener() {
				@Override
				public void onBgmSwitch(BgmInfo bgmInfo) {
					showLrcView(bgmInfo);
				}
			});
			mRecordBtn.setBackgroundResource(ResIdReader.getDrawableId(mActivity, "uni_video_record_bg_gray"));
			mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record_gray"));
		}
		
		return layout;
	}

	private void initGLCameraView(View layout) {
		mCameraView = (GLCameraView) layout.findViewById(ResIdReader.getId(mActivity, "surface"));
		// Camera callbacks: a successful preview enables recording, a failed one closes the
		// dialog, and recordFinish runs after each mCameraView.stopRecord to decide between pause,
		// final stop and going back.
		mCameraView.setCameraCallback(new GLCameraView.GLCameraCallback() {
			
			@Override
			public void previewSuccess() {
				callbackOnUiThread(CALLBACK_MSG_PREPARE_OK);
			}
			
			@Override
			public void previewFail() {
				callbackOnUiThread(CALLBACK_MSG_OPEN_CAMERA_ERROR);
			}
			
			@Override
			public void recordFinish() {
				NgLog.i(TAG, "recordFinish");
				// stopRecord and pauseRecord set their flag before stopping the camera, so this
				// branch can tell a user-requested end from any other finish.
				if (mStopRecordFlag || mPauseRecordFlag) {
					if (mStopRecordFlag) {
						// needMux is true when paused segments are already queued: the last
						// segment is added and all of them are joined on a worker thread, then
						// navigation happens on the UI thread.
						if (MuxHelper.needMux()) {
							MuxHelper.addToMuxList(mVideoSavePath);
							TaskExecutor.executeTask(new Runnable() {
								@Override
								public void run() {
									mVideoSavePath = MuxHelper.mux();
									// While the close prompt is open, navigation waits; cancelling
									// the prompt calls gotoPrePlayDialog again.
									if (!mShowConfirmFlag) {
										TaskExecutor.runTaskOnUiThread(new Runnable() {
											@Override
											public void run() {
												gotoPrePlayDialog();
											}
										});
									}
								}
							});
						} else if (!mShowConfirmFlag) {							
							gotoPrePlayDialog();
						}
					}
					// A pause keeps the segment for a later mux, switches the filter button to a
					// delete icon and freezes the music and lyrics, so the next record click
					// resumes them.
					if (mPauseRecordFlag) {
						if (!mNoFrontCameraFlag) {
	                        mFacingBtn.setVisibility(View.VISIBLE);
	                    }
	                    mLocalBtn.setVisibility(View.VISIBLE);
	                    mFilterOrDelBtn.setVisibility(View.VISIBLE);
	                    
	                    mFilterOrDelBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_delete"));
	                    mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
	                    
	                    BgmPlayer.pause();
	                    mLrcView.pauseRollLrc();
	                    MuxHelper.addToMuxList(mVideoSavePath);
					}
                
					return;
				}
				// Reached when recording ended without a stop or pause request: controls return to
				// idle; zone mode discards the take, while plain mode marks it stopped so
				// gotoPrePlayDialog does not return early.
				NgLog.i(TAG, "go back !!");
				mState = STATE_INIT;
				if (!mNoFrontCameraFlag) {
					mFacingBtn.setVisibility(View.VISIBLE);
				}
				mLocalBtn.setVisibility(View.VISIBLE);
				mFilterOrDelBtn.setVisibility(View.VISIBLE);
				mFilterOrDelBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_filter"));
				mFilterView.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				mProgressBar.setVisibility(View.GONE);
				if (mZoneFlag) {
					// reset
					mLrcView.resetLrc();
					mBgmAdvisedView.setVisibility(View.VISIBLE);
					BgmPlayer.stop();
					deleteVideo();
				} else {
					mRecordEndIv.setVisibility(View.GONE);
					mStopRecordFlag = true;
					gotoPrePlayDialog();
				}
			}
		});
	}

	@Override
	protected int getDialogWidth() {
		return mScreenWidth;
	}

	@Override
	protected int getDialogHeight() {
		return mScreenHeight;
	}

	private void initFilterView() {
		// The filter button and strip are shown only if FilterManager reports a successful init;
		// otherwise the button is hidden.
		FilterManager.init(mActivity, new FilterManager.InitListener() {
			@Override
			public void inited(boolean result) {
				if (result) {
					mFilterOrDelBtn.setVisibility(View.VISIBLE);
					showFilterView();
				} else {
					mFilterOrDelBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showFilterView() {
		// The strip is initialised once, and each chosen filter is applied straight to the camera
		// view; later calls only make it visible again.
		if (mFilterView.isInited()) {
			mFilterView.setVisibility(View.VISIBLE);
		} else {
			mFilterView.init(new FilterView.OnFilterSwitchListener() {
				@Override
				public void onFilterSwitch(GPUFilter filter) {
					mCameraView.setFilter(filter);
				}
			});
		}
	}

	/**
	 * solo start record
	 */
	private void startRecord() {
		// A track has to be picked first; without one a tip is shown and nothing changes.
		if (mBgmInfo == null) {//提醒选择歌曲
		    Toast.makeText(mActivity, ResIdReader.getStringId(mActivity,
                        "uni_video_bgm_record_tips"), Toast.LENGTH_SHORT).show();
		    return;
		}
		
		if (mState == STATE_PREPARE_RECORD) {// 防止重复点击录制按钮
			return;
		}
		
		prepareZoneRecord();
	}
	
	/**
	 * Counts down before zone recording: the image named with each new count is posted once a
	 * second, and doRecord runs after the loop reaches zero. Trace: the preparation step shows
	 * pre_3, then one-second sleeps post pre_2, pre_1 and pre_0, and a fourth sleep starts
	 * recording, about four seconds in all. The posted UI task reads count when it runs, not when
	 * it is posted.
	 */
	class ZoneRecordPrepareRunnable implements Runnable {
		private int count = 3;
		/**
		 * Volatile so the UI thread's cancel is seen by the sleeping loop; it is checked again
		 * inside the final UI task so that a cancel during the last second still stops recording
		 * from starting.
		 */
		public volatile boolean interrupt;

		@Override
		public void run() {
			while (count >= 0 && !interrupt) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				
				if (count == 0) {
					TaskExecutor.runTaskOnUiThread(new Runnable() {
						@Override
						public void run() {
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
						mZoneRecordPrepareIv.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_bgm_pre_" + count));
					}
				});
			}
		}
	}

	/*
	 * 开始录制前的准备工作:切换显示
	 */
	private void prepareZoneRecord() {
		// Hides every control that could change the take, and shows the countdown overlay in its
		// place.
		mFilterView.setVisibility(View.GONE);
		mLocalBtn.setVisibility(View.GONE);
		mFilterOrDelBtn.setVisibility(View.GONE);
		mFacingBtn.setVisibility(View.GONE);
		mBgmAdvisedView.setVisibility(View.GONE);
		mZoneRecordPrepareView.setVisibility(View.VISIBLE);
		
		mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_stop_record"));
		mZoneRecordPrepareIv.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_bgm_pre_3"));
		
		// 开启线程 延迟开始录制
		mPrepareRunnable = new ZoneRecordPrepareRunnable();
		mPrepareRecordFlag = true;
		TaskExecutor.executeTask(mPrepareRunnable);
	}
	
	private void doRecord() {
		// Orientation is sampled here so that it matches the take being started.
		mScreenOrientation = CameraHelper.getScreenOrientation();
		
		String destPath;
		if (mZoneFlag) {
			// solo
			destPath = StorageHelper.getZoneOutputMediaFilePath(mActivity, mBgmInfo.id);
		} else {
			destPath = StorageHelper.getOutputMediaFilePath(mActivity);
		}
		// An empty path means no storage location was available; the dialog closes with a storage
		// message.
		if (TextUtils.isEmpty(destPath)) {
			callbackOnUiThread(CALLBACK_MSG_STORAGE_ERROR);
			return;
		}
		
		// solo only video - no audio
		if (!mZoneFlag) {		
			// Derives the audio path by cutting the last four characters, which assumes a dot plus
			// three-letter extension: a path ending in clip.xyz becomes clip.mp3.
			mAudioPath = destPath.substring(0, destPath.length() - 4) + ".mp3";
			NgLog.i(TAG, "audioPath = %s", mAudioPath);
			
			mAudioRecordHelper = new AudioRecordHelper();
			mAudioRecordHelper.startRecord(mAudioPath);
		}
		
		mVideoSavePath = destPath;
		mCameraView.startRecord(mVideoSavePath);
		// The success message sets mState to RECORD, which starts the progress ticker or the music
		// and the blink loop.
		callbackOnUiThread(CALLBACK_MSG_START_RECORD_OK);
	}
	
	private void playBgm() {
		// 继续播放歌曲
		if (mPauseRecordFlag) {
			BgmPlayer.start();
			showRecordProgressBar();
			mLrcView.continueRollLrc();
			return;
		}
		
		// 开始播放歌曲
		if (TextUtils.isEmpty(mBgmMusicPath)) {
			mBgmMusicPath = BgmPlayer.getMusicFilePath(mBgmInfo.localDir);
		}
		NgLog.i(TAG, "mBgmMusicPath : " + mBgmMusicPath);
		// If no music file can be found, the method returns without playback or a progress bar,
		// while the camera keeps recording.
		if (TextUtils.isEmpty(mBgmMusicPath)) {
			return;
		}
		BgmPlayer.play(mBgmMusicPath, new BgmPlayer.BgmListener() {
			
			@Override
			public void onStart() {
				NgLog.i(TAG, "BgmPlayer onStart");
				// The track length becomes the progress ceiling, so the ticker stops the recording
				// when the song ends.
				mProgressBarMax = BgmPlayer.getDuration();
				mProgressBar.setMax(mProgressBarMax);
				// 展示播放进度
				showRecordProgressBar();
				// 展示滚动歌词
				mLrcView.startRollLrc();
			}
			
			@Override
			public void onCompletion() {
				mLrcView.pauseRollLrc();
			}
		});
	}

	private void gotoPrePlayDialog() {
		// Runs only after a real stop with a file to show, so calls from pause handling or
		// cancelled prompts that come too early do nothing.
		if (!mStopRecordFlag) {
			return;
		}
		
		if (TextUtils.isEmpty(mVideoSavePath)) {
			return;
		}
		 
		// The preview and microphone are released before leaving, and the helper is set to null so
		// it is not stopped twice.
		CameraHelper.stopPreview(mActivity);
		if (mAudioRecordHelper != null) {
			mAudioRecordHelper.stopRecord();
			mAudioRecordHelper = null;
		}
		if (!mZoneFlag) {
			// Plain mode does file work on a worker thread: it merges the audio into the video,
			// then applies rotation if there is an angle and FFmpeg is supported, and only then
			// opens the play dialog on the UI thread.
			TaskExecutor.executeTask(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(mAudioPath)) {
						String saveToFilePath = MuxHelper.muxVideoAndAudio(mActivity, mVideoSavePath, mAudioPath);
						NgLog.i(TAG, "muxVideoAndAudio : " + saveToFilePath);
						if (!TextUtils.isEmpty(saveToFilePath)) {
							mVideoSavePath = saveToFilePath;
							// On a successful merge the result becomes the video path and the
							// audio path is cleared; on failure the unmerged video is kept.
							mAudioPath = null;
						}
					}
					
					// 设置视频旋转角度
					if (mScreenOrientation > 0 && FFmpegHelper.supportFFmpeg()) {
						mVideoSavePath = FFmpegNativeHelper.setRotate(mVideoSavePath, mScreenOrientation);
					}
					
					TaskExecutor.runTaskOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMediator.openPlayDialogFromRecordDialog(mVideoSavePath, mBgmMusicPath);								
							// The angle is cleared after the hand-off so that the next take does
							// not reuse it.
							mScreenOrientation = 0;
						}
					});
				}
			});
		} else {
			mMediator.openPlayDialogFromRecordDialog(mVideoSavePath, mBgmMusicPath);
		}
	}

	private void stopRecord() {
		// Only a recording in progress can be stopped, and the flag makes repeated clicks or ticks
		// before the camera reports recordFinish do nothing.
		if (mState != STATE_RECORD) {
			return;
		}
		if (mStopRecordFlag) {// 防止重复点击
			return;
		}
		
		mStopRecordFlag = true;
		mState = STATE_PREVIEW;
		mCameraView.stopRecord();
	}
	
	/**
	 * 秀场的暂停事件
	 */
	private void pauseRecord() {
		// Has no state guard; callers check STATE_RECORD first, and recordFinish reads the flag to
		// keep the segment.
		mPauseRecordFlag = true;
		mState = STATE_PREVIEW;
        mCameraView.stopRecord();
	}

	private void callbackOnUiThread(final int msgType) {
		// Wraps each message in a UI-thread task, so threads such as the progress ticker can drive
		// view changes without touching views themselves.
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (msgType) {
				case CALLBACK_MSG_OPEN_CAMERA_ERROR:
					NgLog.e(TAG, "camera error !");
					CameraHelper.release(mActivity);
					// A camera open failure releases the camera before closing, and it is reported
					// with the permission message.
					mMediator.closeRecordDialog("permission denialed");
					break;
				case CALLBACK_MSG_START_RECORD_ERROR:
					NgLog.e(TAG, "start record error");
					mMediator.closeRecordDialog("permission denialed");
					break;
				case CALLBACK_MSG_STORAGE_ERROR:
					mMediator.closeRecordDialog("storage not enough");
					break;
				case CALLBACK_MSG_PREPARE_OK:
					// A working preview is the only path from INIT to PREVIEW, so record and
					// facing clicks are ignored until it arrives.
					mState = STATE_PREVIEW;
					mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
					break;
				case CALLBACK_MSG_START_RECORD_OK:
					NgLog.i(TAG, "start recording!");
					// mState must become RECORD before the ticker and blink threads start, since
					// they loop only while it holds; the pause flag is cleared after playBgm
					// because playBgm uses it to choose between resuming and starting fresh.
					mState = STATE_RECORD;
					mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_stop_record"));
					mStartRecordTime = System.currentTimeMillis();
					if (mZoneFlag) {
						// 播放音乐
						playBgm();
					} else {
						showRecordProgressBar();
					}
					sparkling();
					mPauseRecordFlag = false;
					break;
				case CALLBACK_MSG_UPDATE_PROGRESSBAR:
					// Each tick adds 100 to the progress about every 100 ms; zone mode stops when
					// the track length is reached.
					int proValue = mProgressBar.getProgress();
					if (mZoneFlag) {
						if (proValue >= mProgressBarMax) {
							stopRecord();
							return;
						}
						proValue += 100;
						mProgressBar.setProgress(proValue);
					} else {	
                        // In plain mode the countdown images cover the last five seconds: with a
                        // max of 16000, ticks at 11000 through 15000 change the image, and 16000
                        // stops. The ceiling is a multiple of 1000, so the 100 steps land exactly
                        // on each mark.
                        if (proValue >= (mProgressBarMax - 5 * 1000)) {
                            setRecordLastImage(proValue);
                        }
                        if (proValue >= mProgressBarMax) {
                            stopRecord();
                        } else {
                            proValue += 100;
                            mProgressBar.setProgress(proValue);
                        }
	                }
					break;
				case CALLBACK_MSG_LRC_PARSE_FINISH:
					mLrcView.showLrc();
					mRecordBtn.setBackgroundResource(ResIdReader.getDrawableId(mActivity, "uni_video_record_bg"));
					mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
                default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * 闪烁
	 */
	private void sparkling() {
	    // Makes the record button blink by switching between the stop icon and no image every 400
	    // ms while recording; after a pause or stop it shows the start icon. Each pause or resume
	    // starts a new thread, and an old thread exits at its next check of mState.
	    new Thread(new Runnable() {
            @Override
            public void run() {
                while (mState == STATE_RECORD) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPauseRecordFlag || mStopRecordFlag) {//暂停或停止发送播放时，显示默认状态
                                mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
                                return;
                            }
                            
                            mSparklingFlag = !mSparklingFlag;
                            if (mSparklingFlag) {
                                mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_stop_record"));
                            } else {
                                mRecordBtn.setImageDrawable(null);
                            }
                        }
                    });
                }
            }
        }).start();
	}
	
	private void showRecordProgressBar() {
		// Posts an update tick about every 100 ms until mState leaves RECORD; the ticks do the
		// progress work in callbackOnUiThread.
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mState == STATE_RECORD) {
					callbackOnUiThread(CALLBACK_MSG_UPDATE_PROGRESSBAR);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}
	
	private void changeCameraFacing() {
		// Going back to INIT blocks record and facing clicks until the new camera's previewSuccess
		// sets PREVIEW again.
		mState = STATE_INIT;
		mCameraView.changeCamera();
	}
	
	/**
	 * video 用到
	 */
	private void openLocalVideoManagerDialog() {
		// Opening local videos is refused during recording.
		if (mState == STATE_RECORD) {
			return;
		}
		mMediator.openLocalVideoDialog(false);
	}

	@Override
	public void destroy() {
		// Clears the timing and state fields and releases the track data before the base teardown.
		mState = STATE_INIT;
		mProgressBarMax = 0;
		mStartRecordTime = 0l;
		BgmDataManager.destroy();
		super.destroy();
	}
	
	@Override
	public void onClick(View v) {
		// Every click goes through the shared double-click filter first, then is sent on by button
		// and current state.
		if (isFastDoubleClick()) {
			NgLog.i(TAG, "FastDoubleClick!");
			return;
		}
		if (v == mFacingBtn) {
			if (mState == STATE_PREVIEW) {
				changeCameraFacing();
			}
		} else if (v == mRecordBtn) {
		    if (mZoneFlag) {//solo
		        if (mState == STATE_PREVIEW) {
	                // 正准备开始录制
                    if (mPrepareRecordFlag) {
                        // 停止准备
                        stopPrepareRecord();
                    } else {
                        if (mState == STATE_PREPARE_RECORD) {
                            // 防止重复点击录制按钮
                            return;
                        }
                        startRecord();
                    }
	            } else if (mState == STATE_RECORD) {
	                // A pause within 1000 ms of the segment start is ignored, e.g. a click 800 ms
	                // after starting does nothing.
	                if (System.currentTimeMillis() - mStartRecordTime <= 1000) {//录制时间太短
	                    NgLog.i(TAG, "record time too short");
	                    return;
	                }
	                pauseRecord();
                }
		    } else {//视频fragment
		        // Plain mode has no countdown: it hides the controls and starts recording at once,
		        // and a second click stops it.
		        if (mState == STATE_PREVIEW) {
                    mFilterView.setVisibility(View.GONE);
                    mLocalBtn.setVisibility(View.GONE);
                    mFilterOrDelBtn.setVisibility(View.GONE);
                    mFacingBtn.setVisibility(View.GONE);
                    doRecord();
                } else if (mState == STATE_RECORD) {
                    stopRecord();
                }
            }
		} else if (v == mCloseBtn) {
			// A close from INIT closes at once; an active recording or a paused zone take asks
			// first; an idle preview cancels any running countdown and then closes.
			if (mState == STATE_INIT) {
				doClose();
			} else if (mState == STATE_RECORD) {
				closeConfirm();
			} else if (mState == STATE_PREVIEW) {
			    if (mPauseRecordFlag) {//solo发送暂停时，点击关闭需确认
			        closeConfirm();
			    } else {
    				// 关闭准备按钮
    				if (mPrepareRecordFlag) {
    					stopPrepareRecord();
    				}
    				doClose();
			    }
			}
		} else if (v == mLocalBtn) {
			openLocalVideoManagerDialog();
		} else if (v == mFilterOrDelBtn) {
		    // While a zone take is paused this button deletes: once confirmed, it discards all
		    // segments and the music progress and brings back the track list and filter icon.
		    if (mPauseRecordFlag) {//solo发送时的点击事件
		        String deleteTip = mActivity.getResources().getString(ResIdReader.getStringId(mActivity, "uni_video_delete_tip"));
                ConfirmDialog.show(mActivity, deleteTip, new ConfirmDialog.OnClickListener() {
                    
                    @Override
                    public void onConfirm() {
                        deleteVideo();
                        BgmPlayer.stop();
                        mLrcView.resetLrc();
                        mProgressBar.setProgress(0);
                        mBgmAdvisedView.setVisibility(View.VISIBLE);
                        mFilterOrDelBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_filter"));
                        mPauseRecordFlag = false;
                    }
                    
                    @Override
                    public void onCancel() {
                        // NOP
                    }
                });
            } else {
                if (mFilterView.getVisibility() == View.VISIBLE) {
                    mFilterView.setVisibility(View.GONE);
                } else {
                    showFilterView();
                }
            }
		}
	}
	
	private void stopPrepareRecord() {
		// Setting the interrupt flag stops the countdown thread at its next check, so doRecord
		// does not run.
		if (mPrepareRunnable != null) {
			mPrepareRunnable.interrupt = true;
			mPrepareRunnable = null;
		}
		
		mPrepareRecordFlag = false;
		mZoneRecordPrepareView.setVisibility(View.GONE);
		// The track list comes back only if no paused segments are waiting, so a paused take
		// cannot switch songs mid-take.
		if (!MuxHelper.needMux()) {
		    mBgmAdvisedView.setVisibility(View.VISIBLE);
		}
		if (!mNoFrontCameraFlag) {
            mFacingBtn.setVisibility(View.VISIBLE);
        }
		mLocalBtn.setVisibility(View.VISIBLE);
		mRecordBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_start_record"));
		mFilterOrDelBtn.setVisibility(View.VISIBLE);
		// The button shows the delete icon if segments from a pause remain, and the filter icon
		// otherwise.
		if (mPauseRecordFlag) {
		    mFilterOrDelBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_delete"));
		} else {
		    mFilterOrDelBtn.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_filter"));
		}
	}

	private void closeConfirm() {
		// The flag is raised before the prompt so that a mux finishing in the background will not
		// move to the play dialog under it.
		mShowConfirmFlag = true;
		String deleteTip = mActivity.getResources().getString(ResIdReader.getStringId(mActivity, "uni_video_delete_tip"));
		ConfirmDialog.show(mActivity, deleteTip, new ConfirmDialog.OnClickListener() {
			
			@Override
			public void onConfirm() {
				mShowConfirmFlag = false;
				deleteVideo();
				doClose();
			}
			
			@Override
			public void onCancel() {
				mShowConfirmFlag = false;
				// 需重新弹出预览页 因为MuxHelper.mux()在子线程中
				if (mStopRecordFlag) {
					gotoPrePlayDialog();
				}
			}
		});
	}

	private void setRecordLastImage(int proValue) {
	    // Exact equality picks one image per second over the last five seconds; the first of them
	    // also makes the overlay visible.
	    if (proValue == (mProgressBarMax - 5 * 1000)) {
            mRecordEndIv.setVisibility(View.VISIBLE);
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_record_end5"));
        } else if (proValue == (mProgressBarMax - 4 * 1000)) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_record_end4"));
        } else if (proValue == (mProgressBarMax - 3 * 1000)) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_record_end3"));
        } else if (proValue == (mProgressBarMax - 2 * 1000)) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_record_end2"));
        } else if (proValue == (mProgressBarMax - 1 * 1000)) {
            mRecordEndIv.setImageResource(ResIdReader.getDrawableId(mActivity, "uni_video_record_end1"));
        }
	}

	private void deleteVideo() {
	    // Deletes the current file and queued segments, and stops any running microphone recording
	    // so no partial audio remains.
	    FileUtils.deleteFile(mVideoSavePath);
        mVideoSavePath = null;
        MuxHelper.deleteFiles();
        if (mAudioRecordHelper != null) {
            mAudioRecordHelper.stopRecord();
            mAudioRecordHelper = null;
        }
	}
	
	private void doClose() {
		// Stops music and clears lyrics before asking the mediator to close, with an empty reason.
		BgmPlayer.stop();
        mLrcView.clear();
		mMediator.closeRecordDialog("");
	}

}
