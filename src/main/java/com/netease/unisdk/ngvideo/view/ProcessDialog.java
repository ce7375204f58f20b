/*
 * Shows a modal progress dialog while an FFmpeg command, built from the video path, a second input
 * path and the current subtitle file, runs. The static show entry point creates the dialog,
 * initializes FFmpegHelper, builds and runs the command, and routes the helper's callbacks back to
 * this dialog. Progress goes straight to the circular bar, while failure and success are posted to
 * the UI thread before the dialog is destroyed. On success the caller's finish listener receives
 * the output path; on failure a long toast is shown instead and the listener is never called.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.helper.FFmpegHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;
import com.netease.unisdk.ngvideo.view.widget.CircleProgressBar;

public class ProcessDialog extends BaseDialog {

    private static final String TAG = "ProcessDialog";

    /**
     * Set only by initContentView, so updateProgressBar needs the content view to have been
     * created first.
     */
    private CircleProgressBar mProgressBar;

    public ProcessDialog(Activity activity, Mediator mediator) {
        super(activity, mediator);
    }

    @Override
    protected View initContentView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View container = inflater.inflate(
                ResIdReader.getLayoutId(mActivity, "uni_video_process_dialog"), null);
        mProgressBar = (CircleProgressBar) container.findViewById(ResIdReader.getId(mActivity,
                "progress_bar"));

        return container;
    }

    @Override
    protected int getDialogWidth() {
        // A fixed dimension resource looked up by name and converted to whole pixels, unlike the
        // screen-fraction sizing used by AllBgmDialog.
        int dimenId = ResIdReader.getDimenId(mActivity, "uni_video_process_dialog_width");
        return mActivity.getResources().getDimensionPixelSize(dimenId);
    }

    @Override
    protected int getDialogHeight() {
        int dimenId = ResIdReader.getDimenId(mActivity, "uni_video_process_dialog_height");
        return mActivity.getResources().getDimensionPixelSize(dimenId);
    }

    @Override
    public void show() {
        super.show();
    }

    public void processFailed() {
        NgLog.i(TAG, "processFailed");
        // Destroys the dialog first, then shows the failure toast.
        destroy();
        Toast.makeText(mActivity, "合成失败", Toast.LENGTH_LONG).show();
    }

    public void processFinish() {
        destroy();
    }

    /**
     * onProcess calls this directly, without posting to the UI thread, so the value goes through
     * the bar's setter meant for non-UI threads; second is passed on unchanged.
     */
    public void updateProgressBar(int second) {
        mProgressBar.setProgressNotInUiThread(second);
    }

    public static void show(final Activity activity, Mediator mediator, final String videoPath,
                            final String gPath, final int videoDuration, final PlayDialog.OnFinishListener finishListener) {

        final ProcessDialog processDialog = new ProcessDialog(activity, mediator);
        processDialog.show();

        // Start time for the elapsed-time log written on success.
        final long startTime = System.currentTimeMillis();
        final FFmpegHelper ffmpegHelper = new FFmpegHelper(videoDuration);
        ffmpegHelper.init(activity, new FFmpegHelper.OnInitListener() {
            @Override
            public void onInit(boolean isInitSuccess) {
                NgLog.i(TAG, "onInit res = " + isInitSuccess);
                if (isInitSuccess) {
                    // The subtitle path is read from shared LrcManager state when init succeeds,
                    // not when show was called.
                    String mPath = LrcManager.getLrcInfo().srtFilePath;
                    // String.replace swaps every occurrence of the zone suffix for the mux suffix;
                    // if the path lacks that suffix, the output path equals the input path.
                    final String outFilePath = videoPath.replace(NgVideoSettings.zoneVideoFileNameSuffix, NgVideoSettings.muxFileNameSuffix);
                    final String cmd = ffmpegHelper.buildCommand(videoPath, gPath, mPath, outFilePath);
                    ffmpegHelper.process(cmd, new FFmpegHelper.OnProcessListener() {
                        @Override
                        public void onProcess(int second) {
                            processDialog.updateProgressBar(second);
                        }

                        @Override
                        public void onFailure() {
                            TaskExecutor.runTaskOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    processDialog.processFailed();
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            TaskExecutor.runTaskOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Integer division truncates: a run from 1,000 ms to 13,500 ms
                                    // logs 12 seconds, and videoDuration is divided the same way,
                                    // so 15,000 logs 15.
                                    long process_time = (System.currentTimeMillis() - startTime) / 1000;
                                    NgLog.i(TAG, String.format("合成<%s>秒视频耗时<%s>秒",  videoDuration / 1000, process_time));

                                    // The dialog is destroyed before the listener is notified, so
                                    // the listener runs with the dialog already gone.
                                    processDialog.destroy();
                                    finishListener.onFinish(outFilePath);
                                }
                            });
                        }
                    });
                } else {
                    // Init failure skips the command entirely and is handled inside the init
                    // callback, without a UI-thread post.
                    processDialog.processFailed();
                }
            }
        });


    }

}
