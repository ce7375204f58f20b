package com.netease.unisdk.ngvideo.helper;

import com.netease.unisdk.ngvideo.log.NgLog;

/**
 * The binding of the app's FFmpeg library (libngffmpeg.so): runs ffmpeg command lines in process.
 */
public class FFmpegNativeHelper {

    private static final String TAG = "FFmpegNativeHelper";

    private static final boolean sLoaded = loadLibrary();

    public interface OnProgressListener {
        /** The output time reached, in seconds; called on the running thread. */
        void onProgress(int second);
    }

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("ngffmpeg");
            return true;
        } catch (Throwable e) {
            NgLog.e(TAG, "no FFmpeg library : " + e.getMessage());
            return false;
        }
    }

    public static boolean isLoaded() {
        return sLoaded;
    }

    /**
     * Runs ffmpeg with these arguments (without the program name), blocking; returns its exit code,
     * 0 on success.
     */
    public static native int run(String[] argv, OnProgressListener listener);

    /**
     * A copy of the video tagged to be shown turned by the degrees (the streams are copied, not
     * re-encoded); the source is deleted. On failure the source path comes back.
     */
    public static String setRotate(String videoPath, int degrees) {
        if (!sLoaded || FileUtils.isEmptyFile(videoPath)) {
            return videoPath;
        }
        int dot = videoPath.lastIndexOf('.');
        String outPath = (dot > 0 ? videoPath.substring(0, dot) : videoPath) + "_r" + degrees + StorageHelper.MP4_SUFFIX;
        int code = run(new String[]{"-y", "-i", videoPath, "-map", "0", "-c", "copy",
                "-metadata:s:v:0", "rotate=" + degrees, outPath}, null);
        if (code == 0 && !FileUtils.isEmptyFile(outPath)) {
            FileUtils.deleteFile(videoPath);
            return outPath;
        }
        NgLog.e(TAG, "setRotate failed : " + code);
        FileUtils.deleteFile(outPath);
        return videoPath;
    }
}
