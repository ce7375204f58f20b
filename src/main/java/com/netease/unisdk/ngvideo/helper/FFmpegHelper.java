package com.netease.unisdk.ngvideo.helper;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;

import java.io.File;

/**
 * Makes the final zone video with FFmpeg: the recorded video with the background music as its
 * sound and the lyrics (an .srt) burnt in, as long as the video.
 */
public class FFmpegHelper {

    private static final String TAG = "FFmpegHelper";
    private static final String SEPARATOR = " ";

    private final int mVideoDuration;

    public interface OnInitListener {
        void onInit(boolean isInitSuccess);
    }

    public interface OnProcessListener {
        /** Seconds of output written; called on the worker thread. */
        void onProcess(int second);

        void onFailure();

        void onSuccess();
    }

    /**
     * @param videoDuration the video's length in milliseconds
     */
    public FFmpegHelper(int videoDuration) {
        mVideoDuration = videoDuration;
    }

    /**
     * FFmpeg is there and not switched off (CLOSE_FFMPEG).
     */
    public static boolean supportFFmpeg() {
        return !NgVideoSettings.closeFfmpeg && FFmpegNativeHelper.isLoaded();
    }

    /**
     * Tells the listener at once, on this thread, whether commands can run.
     */
    public void init(Context context, OnInitListener listener) {
        boolean ok = supportFFmpeg() && mVideoDuration >= 0;
        NgLog.i(TAG, "init : " + ok);
        listener.onInit(ok);
    }

    /**
     * The command line (arguments separated by spaces, so the paths must have none). Without an
     * srt file the lyrics are left out; the font is the TFF_FILE_PATH file's folder when set.
     */
    public String buildCommand(String videoPath, String musicPath, String srtPath, String outPath) {
        StringBuilder cmd = new StringBuilder("-y -i ").append(videoPath)
                .append(" -i ").append(musicPath);
        if (FileUtils.exists(srtPath)) {
            cmd.append(" -vf subtitles=").append(srtPath)
                    .append(":force_style='FontSize=").append(NgVideoSettings.subtitleFontSize)
                    .append(",PrimaryColour=").append(NgVideoSettings.subtitleColor).append('\'');
            if (!TextUtils.isEmpty(NgVideoSettings.tffFilePath) && FileUtils.exists(NgVideoSettings.tffFilePath)) {
                cmd.append(":fontsdir=").append(new File(NgVideoSettings.tffFilePath).getParent());
            }
            cmd.append(" -c:v libx264 -preset ultrafast");
        } else {
            cmd.append(" -c:v copy");
        }
        cmd.append(" -map 0:v:0 -map 1:a:0 -af apad -c:a aac -shortest ").append(outPath);
        return cmd.toString();
    }

    /**
     * Runs the command on a worker; success needs exit code 0 and a non-empty output file (the
     * command's last argument).
     */
    public void process(final String cmd, final OnProcessListener listener) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                String[] argv = cmd.split(SEPARATOR);
                String outPath = argv[argv.length - 1];
                int code;
                try {
                    code = FFmpegNativeHelper.run(argv, new FFmpegNativeHelper.OnProgressListener() {
                        @Override
                        public void onProgress(int second) {
                            listener.onProcess(second);
                        }
                    });
                } catch (Throwable e) {
                    NgLog.e(TAG, "process failed : " + e.getMessage());
                    code = -1;
                }
                NgLog.i(TAG, "ffmpeg exit code = " + code);
                if (code == 0 && !FileUtils.isEmptyFile(outPath)) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
    }
}
